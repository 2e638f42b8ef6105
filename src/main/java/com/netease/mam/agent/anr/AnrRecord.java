/*
 * Holds the fields of one ANR report as plain properties and serializes them to a flat JSON string
 * for upload. AnrDetector fills it through the setters, and toJson then writes the fields under
 * the keys declared below. For most keys, toJson turns a null or empty value into an empty string,
 * so the key is still present in the output.
 */
package com.netease.mam.agent.anr;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnrRecord {

    /**
     * JSON key names used by toJson; changing one changes the upload format.
     */
    private static final String MEMORY_KEY = "memory";
    private static final String MEMORY_RATIO_KEY = "memoryRatio";
    private static final String CPU_KEY = "cpu";
    private static final String CHANNEL_KEY = "channel";
    private static final String SYSTEM_LOG_KEY = "systemLog";
    private static final String USER_TAG_KEY = "userTag";
    private static final String LAUNCH_TIME_KEY = "launchTime";
    private static final String ANR_TIME_KEY = "anrTime";
    private static final String STACK_KEY = "stack";
    private static final String PACKAGE_NAME_KEY = "packageName";
    private static final String PHONE_MODEL_KEY = "phoneModel";
    private static final String SYSTEM_VERSION_KEY = "systemVersion";
    private static final String IMEI_KEY = "IMEI";
    private static final String DISK_KEY = "disk";
    private static final String DISK_RATIO_KEY = "diskRatio";
    private static final String SD_CARD_KEY = "sdCard";
    private static final String SD_CARD_RATIO_KEY = "sdCardRatio";
    private static final String USER_NAME_KEY = "userName";


    /**
     * AnrDetector sets this from the config's product user id.
     */
    private String userTag;
    private long launchTime;
    /**
     * AnrDetector sets this to System.currentTimeMillis, in epoch milliseconds, when the record is
     * built.
     */
    private long anrTime;
    private String imei;
    private String packageName;
    private String phoneModel;
    private String userName;

    /**
     * Device figures kept as preformatted strings; this class never parses them.
     */
    private String memory;
    private String memoryRatio;
    private String cpu;
    private String channel;
    /**
     * Single-line text of the form reason|shortMsg|frame|...; the frames were capped near 15000
     * chars before flattening.
     */
    private String stack;
    /**
     * Process name plus the short and long messages, with each \n turned into |.
     */
    private String systemLog;
    private String systemVersion;
    private String disk;
    private String diskRatio;
    private String sdCard;
    private String sdCardRatio;

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public long getLaunchTime() {
        return launchTime;
    }

    public void setLaunchTime(long launchTime) {
        this.launchTime = launchTime;
    }

    public long getAnrTime() {
        return anrTime;
    }

    public void setAnrTime(long anrTime) {
        this.anrTime = anrTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public void setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMemory() {
        return memory;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public String getMemoryRatio() {
        return memoryRatio;
    }

    public void setMemoryRatio(String memoryRatio) {
        this.memoryRatio = memoryRatio;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public String getSystemLog() {
        return systemLog;
    }

    public void setSystemLog(String systemLog) {
        this.systemLog = systemLog;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public String getDisk() {
        return disk;
    }

    public void setDisk(String disk) {
        this.disk = disk;
    }

    public String getDiskRatio() {
        return diskRatio;
    }

    public void setDiskRatio(String diskRatio) {
        this.diskRatio = diskRatio;
    }

    public String getSdCard() {
        return sdCard;
    }

    public void setSdCard(String sdCard) {
        this.sdCard = sdCard;
    }

    public String getSdCardRatio() {
        return sdCardRatio;
    }

    public void setSdCardRatio(String sdCardRatio) {
        this.sdCardRatio = sdCardRatio;
    }

    /**
     * Builds a new JSONObject on each call. Times become decimal strings, so a time that was never
     * set gives "0". If put throws, the exception is printed and the fields added so far are still
     * returned.
     */
    public String toJson() {
        JSONObject content = new JSONObject();
        try {
            content.put(USER_TAG_KEY, orEmpty(userTag));
            // String.valueOf of a long is never empty, so orEmpty has no effect on these two.
            content.put(LAUNCH_TIME_KEY, orEmpty(String.valueOf(launchTime)));
            content.put(ANR_TIME_KEY, orEmpty(String.valueOf(anrTime)));
            content.put(PACKAGE_NAME_KEY, orEmpty(packageName));
            content.put(PHONE_MODEL_KEY, orEmpty(phoneModel));
            content.put(SYSTEM_VERSION_KEY, orEmpty(systemVersion));
            content.put(USER_NAME_KEY, orEmpty(userName));

            content.put(MEMORY_KEY, orEmpty(memory));
            content.put(MEMORY_RATIO_KEY, orEmpty(memoryRatio));
            content.put(CPU_KEY, orEmpty(cpu));
            content.put(CHANNEL_KEY, orEmpty(channel));
            // These four skip orEmpty. org.json's put with a null value removes the key, so a null
            // disk or sdCard figure is left out of the output instead of written as empty. An
            // empty string is kept as it is.
            content.put(DISK_KEY, disk);
            content.put(DISK_RATIO_KEY, diskRatio);
            content.put(SD_CARD_KEY, sdCard);
            content.put(SD_CARD_RATIO_KEY, sdCardRatio);
            content.put(STACK_KEY, orEmpty(stack));
            content.put(SYSTEM_LOG_KEY, orEmpty(systemLog));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    /**
     * Maps both null and "" to "", so the key stays present with an empty value.
     */
    private static String orEmpty(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }

}
