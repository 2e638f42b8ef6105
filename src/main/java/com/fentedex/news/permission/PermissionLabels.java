/*
 * Turns Android permission names into display labels from string resources. Phone-state maps to
 * the phone label, external-storage write maps to the storage label, and every other permission is
 * skipped.
 */
package com.fentedex.news.permission;

import android.content.Context;

import com.transsnet.news.more.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionLabels {

    /**
     * Labels keep first-seen order without repeats; for example, phone, storage, phone gives two
     * labels. No permissions gives an empty list, and a null entry throws NullPointerException in
     * the switch.
     */
    static List<String> getPermissionLabels(Context context, String... permissions) {
        List<String> stringPermissionList = Arrays.asList(permissions);
        List<String> labels = new ArrayList<>();
        for (String permission : stringPermissionList) {
            String permissionLabel;
            switch (permission) {
                case android.Manifest.permission.READ_PHONE_STATE:
                    permissionLabel = context.getString(R.string.permission_name_phone);
                    if (!labels.contains(permissionLabel)) {
                        labels.add(permissionLabel);
                    }
                    break;
                case android.Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    permissionLabel = context.getString(R.string.permission_name_storage);
                    if (!labels.contains(permissionLabel)) {
                        labels.add(permissionLabel);
                    }
                    break;
                default:
                    break;
            }
        }
        return labels;
    }
}
