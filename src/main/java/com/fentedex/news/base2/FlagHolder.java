/*
 * Holder whose only field, a final flag, is always false.
 */
package com.fentedex.news.base2;

public class FlagHolder extends BaseHolder {
    private final boolean enabled;

    public FlagHolder() {
        enabled = false;
    }
}
