/*
 * Fetches the Firebase instance token and stores it via PushStateUtils.saveToken. requestToken
 * first checks by reflection that the Firebase classes are on the classpath. A static pending flag
 * keeps only one request in flight: it is set before the async call and cleared either in the
 * completion listener or when starting the request throws. Failed and empty results are logged,
 * and nothing is saved for them.
 */
package com.transsion.push.utils;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.transsion.base.AppContextProvider;

public final class FirebaseTokenHelper {

  /**
   * Set while a token request is outstanding; a call made during that time returns without doing
   * anything.
   */
  static boolean tokenRequestPending;

  public static void requestToken() {
    if (!isFirebaseAvailable()) {
      return;
    }
    if (tokenRequestPending) {
      return;
    }
    tokenRequestPending = true;
    try {
      FirebaseApp.initializeApp(AppContextProvider.getContext());
      FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                      @Override
                                      public final void onComplete(@NonNull Task<InstanceIdResult> task) {
                                        // Cleared first so that a later requestToken call can
                                        // retry, whatever the outcome of this one.
                                        tokenRequestPending = false;
                                        if (!task.isSuccessful()) {
                                          PushLogUtils.LOG.warn("Initialize token，getInstanceId failed" + task.getException());
                                          return;
                                        }

                                        if (task.getResult() == null) {
                                          PushLogUtils.LOG.warn("Initialize token, result empty");
                                          return;
                                        }

                                        String newToken = task.getResult().getToken();
                                        PushStateUtils.saveToken(newToken);
                                      }
                                    }
      );
    } catch (Exception e) {
      tokenRequestPending = false;
    }

  }

  /**
   * Looking the classes up by name lets this code run in apps that don't bundle Firebase, without
   * class-loading errors from direct references.
   */
  private static boolean isFirebaseAvailable() {
    try {
      Class.forName("com.google.firebase.FirebaseApp");
      Class.forName("com.google.firebase.iid.FirebaseInstanceId");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
