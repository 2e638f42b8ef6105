/*
 * Copies of the app's R ids and styleable arrays, grouped under the nested classes id, ResourceIds
 * and Styleable. Each field takes the R value of the same name, so renaming or removing a resource
 * breaks compilation in this class.
 */
package com.fentedex.news;

/**
 * Resource ids under the names some screens read them by; each is the app's own R value.
 */
public final class AppResources {

    private AppResources() {
    }

    /**
     * list, smartRefreshLayout and tv_title also appear in ResourceIds with the same values, so
     * either class can be read.
     */
    public static final class id {
        public static final int list = R.id.list;
        public static final int smartRefreshLayout = R.id.smartRefreshLayout;
        public static final int tv_title = R.id.tv_title;
    }

    public static final class ResourceIds {
        public static final int appbar_layout = R.id.appbar_layout;
        public static final int btn_follow = R.id.btn_follow;
        public static final int circleImageView = R.id.circleImageView;
        public static final int comment_bottom = R.id.comment_bottom;
        public static final int desc = R.id.desc;
        public static final int duration = R.id.duration;
        public static final int exo_preview_back = R.id.exo_preview_back;
        public static final int fileSize = R.id.fileSize;
        public static final int ivListening = R.id.ivListening;
        public static final int ivStart = R.id.ivStart;
        public static final int iv_back = R.id.iv_back;
        public static final int iv_menu = R.id.iv_menu;
        public static final int iv_video_source = R.id.iv_video_source;
        public static final int list = R.id.list;
        public static final int name = R.id.name;
        public static final int recyclerView = R.id.recyclerView;
        public static final int ry = R.id.ry;
        public static final int smartRefreshLayout = R.id.smartRefreshLayout;
        public static final int star_times_download = R.id.star_times_download;
        public static final int tabLayout = R.id.tabLayout;
        public static final int title = R.id.title;
        public static final int tv_title = R.id.tv_title;
        public static final int tv_video_download_text = R.id.tv_video_download_text;
        public static final int videoContainer = R.id.videoContainer;
        public static final int videoView = R.id.videoView;
        public static final int viewNum = R.id.viewNum;
        public static final int viewPager = R.id.viewPager;
    }

    /**
     * Only the attribute arrays are mirrored; the index constants used to read each attribute from
     * a TypedArray are not fields here.
     */
    public static final class Styleable {
        /**
         * The field refers to the same array object as R.styleable, not a copy, so changing an
         * element here changes it there too.
         */
        public static final int[] CircleProgressView = R.styleable.CircleProgressView;
        public static final int[] Emojicon = R.styleable.Emojicon;
        public static final int[] LinesupLayout = R.styleable.LinesupLayout;
        public static final int[] ReadMoreTextView = R.styleable.ReadMoreTextView;
    }
}
