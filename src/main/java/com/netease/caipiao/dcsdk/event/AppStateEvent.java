/*
 * Builds app foreground and background state events that snapshot memory and free storage, then
 * serializes them into a protobuf message. Each factory stamps the current time and an event name,
 * then fills three text fields with megabyte figures. toMessage joins those fields with the app
 * key, device id, session id and channel read from the Sprite singleton. The two factories run the
 * same measuring steps and differ only in the event name.
 */
package com.netease.caipiao.dcsdk.event;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.google.protobuf.MessageLite;
import com.netease.caipiao.dcsdk.Sprite;
import com.netease.caipiao.dcsdk.event.page.ActivityPageNames;
import com.netease.caipiao.dcsdk.utils.TimeUtils;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;

public class AppStateEvent extends Event {

    /**
     * Each holds a figure such as "12.50M", or stays empty when it could not be measured.
     */
    private String appMemory = "";
    private String availableMemory= "";
    private String availableDisk= "";

    public static Event foregroundEvent(Context context) {
        AppStateEvent event = new AppStateEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setEventName(EventType.APP_FORGROUND.getEventName());

        // With the "#.00" pattern, a value under one megabyte prints without a leading zero, so
        // 0.5 formats as ".50".
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Runtime.totalMemory is the heap this process currently holds, not its limit; 13107200
        // bytes gives 13107200/1024/1024 = 12.5, printed as "12.50M".
        event.appMemory = decimalFormat.format((double) (Runtime.getRuntime().totalMemory()) / 1024 / 1024) + "M";
        event.availableMemory = decimalFormat.format((double) (ActivityPageNames.getMemoryInfo(context).getAvailableMemory()) / 1024 / 1024) + "M";
        // StatFs.getAvailableBytes exists only from API level 18, so older devices keep
        // availableDisk empty.
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                // Unmounted external storage, or any exception while reading it, also leaves
                // availableDisk empty rather than failing the event.
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                    File file = android.os.Environment.getExternalStorageDirectory();   //获取外部存储目录即 SDCard

                    StatFs stat = new android.os.StatFs(file.getPath());

                    event.availableDisk = decimalFormat.format((double)(stat.getAvailableBytes())/1024/1024) + "M";
                }
            } catch (Exception igored) {
                // No log.
            }
        }
        return event;
    }

    public static Event backgroundEvent(Context context) {
        AppStateEvent event = new AppStateEvent();
        event.setTime(TimeUtils.currentTimeMillis());
        event.setEventName(EventType.APP_BACKGROUND.getEventName());

        DecimalFormat decimalFormat = new DecimalFormat("#.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);

        // Same measurement as the foreground factory; change both together so the two events stay
        // comparable.
        event.appMemory = decimalFormat.format((double) (Runtime.getRuntime().totalMemory()) / 1024 / 1024) + "M";
        event.availableMemory = decimalFormat.format((double) (ActivityPageNames.getMemoryInfo(context).getAvailableMemory()) / 1024 / 1024) + "M";

        if (Build.VERSION.SDK_INT >= 18) {
            try {
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                    File file = android.os.Environment.getExternalStorageDirectory();   //获取外部存储目录即 SDCard

                    StatFs stat = new android.os.StatFs(file.getPath());
                     event.availableDisk = decimalFormat.format((double)(stat.getAvailableBytes())/1024/1024) + "M";
                }
            } catch (Exception igored) {
                // No log.
            }
        }
        return event;
    }

    @Override
    public short getType() {
        return 2;
    }

    @Override
    public MessageLite toMessage() {
        // Event time is sent as the decimal millisecond string, and the ids and channel come from
        // Sprite when the message is built, not when the event was created.
        return ProtoEvent.AppEnterForeBackgroundMsg.newBuilder()
                .setEventName(getEventName()).setEventTime(getTime() + "")
                .setAppKey(Sprite.getInstance().getAppKey())
                .setDeviceId(Sprite.getInstance().getDeviceId())
                .setSessionId(Sprite.getInstance().getSessionId())
                .setChannel(Sprite.getInstance().getChannel())
                .setAppMemory(getAppMemory())
                .setAvalibleMemory(getAvailableMemory())
                .setAvalibleDisk(getAvailableDisk()).build();
    }

    public String getAppMemory() {
        return this.appMemory;
    }

    public String getAvailableMemory() {
        return this.availableMemory;
    }

    public String getAvailableDisk() {
        return this.availableDisk;
    }
}
