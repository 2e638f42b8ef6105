/*
 * Carries tagging metadata for one view: an index, callback types, the owning activity and
 * fragment names and aliases, a fragment index and root, and a map from string keys to lists of
 * DataPath. An instance is made either through the nested Builder, whose chained setters fill
 * fields that the private constructor copies over, or through the public no-argument constructor
 * followed by the plain setters. ViewPath.getPath reads the fragment index, fragment root and
 * index from these objects to label each node it builds.
 */
package com.netease.caipiao.dcsdk.callback.type;

import com.netease.caipiao.dcsdk.customdata.type.DataPath;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewInfo {
    /**
     * Index string that ViewPath.getPath uses as a node index only when the parent is not a pager
     * or adapter container and the fragment index is empty.
     */
    private String index;
    private Set callbackTypes; // 回调类型
    private String activityName;
    private String activityAlias;
    private String fragmentName;
    private String fragmentAlias; // View所属Fragment别名
    /**
     * When non-empty, ViewPath.getPath uses this as the node index in preference to index, unless
     * the parent is a ViewPager, AdapterView or RecyclerView, whose positions are chosen first.
     */
    private String fragmentIndex;
    /**
     * When non-empty, ViewPath.getPath writes this as the node's view type in place of the view's
     * class simple name.
     */
    private String fragmentRoot;
    /**
     * Stored by reference from the builder or setter, so mutating the map afterwards also changes
     * what this instance returns.
     */
    private Map<String, List<DataPath>> dataPathes;

    public ViewInfo() {
        // Starting from an empty Builder leaves every field null, so the three index-style getters
        // return empty strings and the others return null until the setters run.
        this(new Builder());
    }

    /**
     * Copies references only: a Set or Map handed to the builder is shared between the builder and
     * every ViewInfo built from it.
     */
    private ViewInfo(final Builder builder) {
        index = builder.index;
        activityName = builder.activityName;
        activityAlias = builder.activityAlias;
        fragmentName = builder.fragmentName;
        fragmentAlias = builder.fragmentAlias;
        fragmentRoot = builder.fragmentRoot;
        fragmentIndex = builder.fragmentIndex;
        callbackTypes = builder.callbackTypes;
        dataPathes = builder.dataPathes;
    }

    public String getActivityAlias() {
        return activityAlias;
    }

    public String getActivityName() {
        return activityName;
    }

    public Set getCallbackTypes() {
        return callbackTypes;
    }

    public Map<String, List<DataPath>> getDataPathes() {
        return dataPathes;
    }

    public String getFragmentAlias() {
        return fragmentAlias;
    }

    public String getFragmentIndex() {
        // Null is reported as an empty string so callers such as ViewPath.getPath can test with
        // TextUtils.isEmpty alone; a stored empty string and an unset value therefore look the
        // same.
        if (fragmentIndex == null) {
            return "";
        } else {
            return fragmentIndex;
        }
    }

    public String getFragmentName() {
        return fragmentName;
    }

    public String getFragmentRoot() {
        if (fragmentRoot == null) {
            return "";
        } else {
            return fragmentRoot;
        }
    }

    public String getIndex() {
        if (index == null) {
            return "";
        }
        return index;
    }

    public void setActivityAlias(String activityAlias) {
        this.activityAlias = activityAlias;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setCallbackTypes(Set callbackTypes) {
        this.callbackTypes = callbackTypes;
    }

    public void setDataPathes(Map<String, List<DataPath>> dataPathes) {
        this.dataPathes = dataPathes;
    }

    public void setFragmentAlias(String fragmentAlias) {
        this.fragmentAlias = fragmentAlias;
    }

    public void setFragmentIndex(String fragmentIndex) {
        this.fragmentIndex = fragmentIndex;
    }

    public void setFragmentName(String fragmentName) {
        this.fragmentName = fragmentName;
    }

    public void setFragmentRoot(String fragmentRoot) {
        this.fragmentRoot = fragmentRoot;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * Each setter stores its argument and returns this for chaining; build can be called
     * repeatedly, and each call gives a new ViewInfo from the current values.
     */
    public static final class Builder {
        private String activityAlias;
        private String activityName;
        private Set callbackTypes;
        private Map<String, List<DataPath>> dataPathes;
        private String fragmentAlias;
        private String fragmentIndex;
        private String fragmentName;
        private String fragmentRoot;
        private String index;

        public final Builder activityAlias(String activityAlias) {
            this.activityAlias = activityAlias;
            return this;
        }

        public final Builder activityName(String activityName) {
            this.activityName = activityName;
            return this;
        }

        public final ViewInfo build() {
            return new ViewInfo(this);
        }

        public final Builder callbackTypes(Set callbackTypes) {
            this.callbackTypes = callbackTypes;
            return this;
        }

        public final Builder dataPathes(Map<String, List<DataPath>> dataPathes) {
            this.dataPathes = dataPathes;
            return this;
        }

        public final Builder fragmentAlias(String fragmentAlias) {
            this.fragmentAlias = fragmentAlias;
            return this;
        }

        public final Builder fragmentIndex(String fragmentIndex) {
            this.fragmentIndex = fragmentIndex;
            return this;
        }

        public final Builder fragmentName(String fragmentName) {
            this.fragmentName = fragmentName;
            return this;
        }

        public final Builder fragmentRoot(String fragmentRoot) {
            this.fragmentRoot = fragmentRoot;
            return this;
        }

        public final Builder index(String index) {
            this.index = index;
            return this;
        }
    }
}
