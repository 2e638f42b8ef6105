package org.alvanex.impl;

import android.util.Log;

import org.alvanex.helpers.AbstractLogger;

/**
 * {@link AbstractLogger} implementation which delegates all logging calls to
 * the Android logging package ({@link Log}).
 */
final class AndroidLogger extends AbstractLogger {

  private static final long serialVersionUID = -1227274521521287937L;

  AndroidLogger(String name) {
    this.name = name;
  }

  @Override public void error(String message, Throwable t) {
    // Logs only when the tag's level allows ERROR. The stack trace is appended after a newline so
    // it goes out in the same message.
    if (Log.isLoggable(name, Log.ERROR)) {
      if (t != null) {
        message += '\n' + Log.getStackTraceString(t);
      }
      Log.println(Log.ERROR, name, message);
    }
  }

}
