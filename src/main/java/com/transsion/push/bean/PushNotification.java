/*
 * Holds an app's custom notification layout for one notification type: the layout resource id and
 * the ids of the views in it that take the icon, title, content, button, expanded text and
 * expanded image. The values are fixed at construction, and each getter returns the value it was
 * given.
 */
package com.transsion.push.bean;

/**
 * An app's own layout for one notification type, with the ids of its views.
 */
public final class PushNotification {
    private final int type;
    private final int layoutId;
    private final int iconId;
    private final int titleId;
    private final int contentId;
    private final int btnId;
    private final int contentBigId;
    private final int imgBigId;

    public PushNotification(int type, int layoutId, int iconId, int titleId, int contentId, int btnId, int contentBigId, int imgBigId) {
        this.type = type;
        this.layoutId = layoutId;
        this.iconId = iconId;
        this.titleId = titleId;
        this.contentId = contentId;
        this.btnId = btnId;
        this.contentBigId = contentBigId;
        this.imgBigId = imgBigId;
    }

    public int getType() {
        return type;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getIconId() {
        return iconId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getContentId() {
        return contentId;
    }

    public int getBtnId() {
        return btnId;
    }

    public int getContentBigId() {
        return contentBigId;
    }

    public int getImgBigId() {
        return imgBigId;
    }
}
