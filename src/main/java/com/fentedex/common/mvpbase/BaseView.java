package com.fentedex.common.mvpbase;

/**
 * The screen side of a screen's MVP contract; each contract's view declares its callbacks.
 */
public interface BaseView {
}
