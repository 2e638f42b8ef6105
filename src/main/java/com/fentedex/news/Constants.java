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
        /**
         * Every channel gets the same drawable. Since the fields are looked up by name, renaming
         * one changes which channel finds it.
         */
        public static final int for_you = R.drawable.ic_channel;
        public static final int headline = R.drawable.ic_channel;
        public static final int local = R.drawable.ic_channel;
        public static final int sports = R.drawable.ic_channel;
        public static final int football = R.drawable.ic_channel;
        public static final int listening = R.drawable.ic_channel;
    }
}
