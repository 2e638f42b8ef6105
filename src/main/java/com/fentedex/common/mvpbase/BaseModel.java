package com.fentedex.common.mvpbase;

/**
 * The data side of a screen's MVP contract; each contract's Model declares the requests.
 */
public interface BaseModel {
}
