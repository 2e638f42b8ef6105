package com.transsion.push.bean;

/**
 * One push message, read from its data (PushMessageKey names the keys).
 */
public final class PushMessage {
    /**
     * The message id is also the notification id, and the key by which a repeated message is
     * dropped.
     */
    public long messageId;
    public int type;
    public String packageName;
    public long timeStamp;
    public String notiTitle;
    public String notiDes;
    public int notiType;
    public String notiBtn;
    public String notiIcon;
    public String openContent;
    public int notiExType;
    public String notiTxtEx;
    public String notiImgEx;
    public String transData;
}
