/*
 * Declares the customisation calls a data-collection implementation offers: resetting the app key,
 * setting a page alias, uploading an A/B test list and recording web-view details.
 */
package com.netease.plugin.datacollection.service;

/**
 * 数据收集自定制接口
 *
 */

public interface DataCollectionCustomService {

    void resetAppkey(String appkey);

    void setPageAlias(Object activity, String str,boolean status);

    void uploadABTestList(String abListString);

    //增加用一个webview的信息
    void addWebViewMsg(String webId, String title, String url);
}
