package com.transsion.net.config;

public final class TidConfig {
    public long tid;
    public String url;
    public PushConfig config = new PushConfig();
    /**
     * Set only by setTid, e.g. TID 123456 gives 1234; the two-argument constructor leaves it 0.
     */
    int hash = 0;


    public TidConfig() {
    }

    /**
     * Sets the TID; TIDs above 10000 also get a hash from their first four digits.
     */
    public void setTid(int tid) {
        this.tid = tid;
        if (tid > 10000) {
            String tidStr = String.valueOf(tid).substring(0, 4);
            hash = Integer.parseInt(tidStr);
        }
    }

    public TidConfig(long tid, PushConfig config) {
        this.tid = tid;
        this.config = config;
    }
}
