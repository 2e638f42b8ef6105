package com.netease.plugin.datacollection.service.impl;

import com.netease.caipiao.dcsdk.Sprite;
import com.netease.ntespm.datacollection.bootstrap.ServiceLocator;
import com.netease.plugin.datacollection.service.DataCollectionCustomService;
import com.netease.tech.baseservice.GlobalCacheService;

/**
 * The data collection's settings for the host and plugins.
 */
public class DataCollectionConfigServiceImpl implements DataCollectionCustomService {

    /**
     * Kept in the global cache under "appKey", where DataCollectionStarter reads it: the data
     * collection uses it from its next start.
     */
    @Override
    public void resetAppkey(String appkey) {
        // When the locator gives no cache, the new key is dropped without error.
        GlobalCacheService cache = (GlobalCacheService) ServiceLocator.getService(GlobalCacheService.class.getName());
        if (cache != null) {
            cache.put("appKey", appkey);
        }
    }

    /**
     * Gives the page an alias in what is reported of it, or takes it back when status is false.
     */
    @Override
    public void setPageAlias(Object activity, String str, boolean status) {
        // When status is false, str is not used; only the activity picks which alias to remove.
        if (status) {
            Sprite.getInstance().setPageAlias(activity, str);
        } else {
            Sprite.getInstance().removePageAlias(activity);
        }
    }

    /**
     * The data collection SDK here keeps no AB test list; nothing calls this.
     */
    @Override
    public void uploadABTestList(String abListString) {
    }

    /**
     * The data collection SDK here keeps no web view records; nothing calls this.
     */
    @Override
    public void addWebViewMsg(String webId, String title, String url) {
    }
}
