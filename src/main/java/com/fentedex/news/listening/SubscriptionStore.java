/*
 * Keeps the user's audio subscriptions, newest first, in a static list that is mirrored to badge
 * preferences as JSON. getSubscriptions loads the list from preferences whenever it is empty, and
 * every change writes it back. subscribe and onSubscriptionUpdated also post a SubscriptionEvent
 * with the item id on RxBus. Every public write method ignores items whose followType is not
 * Audio.
 */
package com.fentedex.news.listening;

import android.text.TextUtils;

import com.fentedex.news.data.FollowLabelData;
import com.fentedex.news.util.prefs.SharedPrefsProvider;
import com.fentedex.news.util2.JsonUtils2;
import com.fentedex.news.util2.RxBus;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public final class SubscriptionStore {

    private static List<FollowLabelData> subscriptions = new ArrayList<>();

    /**
     * Only the stored JSON is capped at the first 200 entries; the parameter is reassigned, so the
     * in-memory list keeps all of them. An empty list clears the stored value.
     */
    private static void saveSubscriptions(List<FollowLabelData> subscriptions) {
        if (subscriptions.size() == 0) {
            SharedPrefsProvider.getBadgePrefs().edit().putString("subscribed_new_pod_cast", null).apply();
        } else {
            subscriptions = subscriptions.subList(0, Math.min(subscriptions.size(), 200));
            String json = new Gson().toJson(subscriptions);
            SharedPrefsProvider.getBadgePrefs().edit().putString("subscribed_new_pod_cast", json).apply();
        }
    }

    public static void subscribe(FollowLabelData data) {
        if (!"Audio".equals(data.followType)) {
            return;
        }
        // Removing first moves an existing item to the front instead of duplicating it. It also
        // goes through getSubscriptions, so saved items are loaded before the new one is added and
        // the list does not end up holding only the new item.
        removeSubscription(data);
        subscriptions.add(0, data);

        saveSubscriptions(subscriptions);

        SubscriptionEvent subscriptionEvent = new SubscriptionEvent();
        subscriptionEvent.id = data.id;

        RxBus.SingletonHolder.getInstance().post(subscriptionEvent);
    }

    public static void onSubscriptionUpdated(FollowLabelData data) {
        if (!"Audio".equals(data.followType)) {
            return;
        }

        boolean updated = false;
        for (FollowLabelData sub : getSubscriptions()) {
            if (TextUtils.equals(sub.id, data.id)) {
                sub.lastUpdateTime = data.lastUpdateTime;
                updated = true;
                break;
            }
        }

        if (updated) {
            saveSubscriptions(subscriptions);

            SubscriptionEvent subscriptionEvent = new SubscriptionEvent();
            subscriptionEvent.id = data.id;

            RxBus.SingletonHolder.getInstance().post(subscriptionEvent);
        } else {
            // An unknown id is treated as a new subscription and added to the front.
            subscribe(data);
        }
    }

    /**
     * Matches by id and removes only the first match.
     */
    private static void removeSubscription(FollowLabelData data) {
        for (FollowLabelData subscription : getSubscriptions()) {
            if (TextUtils.equals(subscription.id, data.id)) {
                subscriptions.remove(subscription);
                break;
            }
        }
    }

    public static void unsubscribe(FollowLabelData data) {
        if (!"Audio".equals(data.followType)) {
            return;
        }
        removeSubscription(data);
        // Unlike the other write paths, removal posts no event.
        saveSubscriptions(subscriptions);
    }

    public static List<FollowLabelData> getSubscriptions() {
        // An empty list is reread from preferences on each call, so after the last item is
        // unsubscribed nothing is stored and the list stays empty.
        if (subscriptions.isEmpty()) {
            String json = SharedPrefsProvider.getBadgePrefs().getString("subscribed_new_pod_cast", null);
            if (!TextUtils.isEmpty(json)) {
                List<FollowLabelData> data = JsonUtils2.fromJson(json, new TypeToken<List<FollowLabelData>>() {
                }.getType());
                if (data != null) {
                    subscriptions.addAll(data);
                }
            }
        }
        return subscriptions;
    }
}
