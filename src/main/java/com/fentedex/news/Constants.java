package com.fentedex.news;

/**
 * Values looked up by name.
 */
public final class Constants {

    private Constants() {
    }

    /**
     * The picture of each news channel, under the channel's id (see ConstantLookup).
     */
    public static final class IntConstants {
        public static final int channel_default = R.drawable.ic_channel;
    }
}
