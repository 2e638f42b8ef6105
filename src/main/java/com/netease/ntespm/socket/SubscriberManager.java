/*
 * Keeps a thread-safe map from each topic to the set of its subscribers, adding sets lazily on
 * subscribe and dropping them once emptied by unsubscribe. An optional filter, set through
 * setFilter, can reject topics before plain subscribe stores them. Lookups return the live sets
 * and key views of the map, not copies, so callers see later changes.
 */
package com.netease.ntespm.socket;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class SubscriberManager {

    private SocketPushManager.IFilter sFilter;
    /**
     * Each set is backed by a ConcurrentHashMap, so subscribers are unique by equals and can be
     * added or removed while being iterated.
     */
    private final Map<Topic, Set<Subscriber>> mSubscriberMap;

    /**
     * Registered with weak references in subscribeWeakly but never polled here.
     */
    private final ReferenceQueue<Subscriber> mRefQueue;

    SubscriberManager() {
        mSubscriberMap = new ConcurrentHashMap<>();
        mRefQueue = new ReferenceQueue<>(); //目前仅仅用于持有
    }

    /**
     * Filtered topics are silently ignored; a repeated subscriber is not added twice.
     */
    void subscribe(Topic topic, Subscriber subscriber) {
        if(isFilterTopic(topic)) {
            return;
        }
        if (mSubscriberMap.containsKey(topic)) {
            if(mSubscriberMap.get(topic) != null) {
                mSubscriberMap.get(topic).add(subscriber);
            }
        } else {
            Set<Subscriber> subscriberSet = Collections.newSetFromMap(new ConcurrentHashMap<Subscriber,Boolean>());
            subscriberSet.add(subscriber);
            mSubscriberMap.put(topic, subscriberSet);
        }
    }

    void setFilter(SocketPushManager.IFilter filter){
        this.sFilter = filter;
    }

    /**
     * Skips the filter check; the subscriber is still put into the set as a normal reference, as
     * in subscribe.
     */
    void subscribeWeakly(Topic topic, Subscriber subscriber) {
        new WeakReference<>(subscriber, mRefQueue);
        if (mSubscriberMap.containsKey(topic)) {
            if(mSubscriberMap.get(topic) != null) {
                mSubscriberMap.get(topic).add(subscriber);
            }
        } else {
            Set<Subscriber> subscriberSet = Collections.newSetFromMap(new ConcurrentHashMap<Subscriber,Boolean>());
            subscriberSet.add(subscriber);
            mSubscriberMap.put(topic, subscriberSet);
        }
    }

    /**
     * Unknown topics are ignored; a topic left with no subscribers is removed so hasTopics and
     * getAllTopics stop reporting it.
     */
    void unsubscribe(Topic topic, Subscriber subscriber) {
        if (mSubscriberMap.containsKey(topic)) {
            mSubscriberMap.get(topic).remove(subscriber);
            //为空时移除该话题
            if(mSubscriberMap.get(topic).isEmpty()){
                mSubscriberMap.remove(topic);
            }
        }
    }

    /**
     * Returns the live key view of the concurrent map.
     */
    Set<Topic> getAllTopics() {
        return mSubscriberMap.keySet();
    }

    /**
     * Collects the set of every stored topic whose match accepts the given one, so one incoming
     * topic can reach several subscriber sets.
     */
    Collection<Collection<Subscriber>> getSubscriberSetOfTopic2(Topic topic){
        Collection<Collection<Subscriber>> subscibers = new LinkedList<>();
        for(Map.Entry<Topic, Set<Subscriber>> pair : mSubscriberMap.entrySet()){
            if(pair.getKey().match(topic)){
                subscibers.add(pair.getValue());
            }
        }

        return subscibers;
    }

    /**
     * Exact lookup by name and type; returns the stored set itself, or an immutable empty set when
     * nothing matches.
     */
    Set<Subscriber> getSubscriberSetOfTopic(Topic topic) {
        for(Topic topic1 : mSubscriberMap.keySet()) {
            if(topic1.topic.equals(topic.getTopic()) && topic1.type == topic.getType()) {
                return mSubscriberMap.get(topic1);
            }
        }
        return Collections.emptySet();
    }

    Set<Topic> getTopicSet() {
        return mSubscriberMap.keySet();
    }

    boolean hasTopics() {
        return mSubscriberMap.keySet().size()>0;
    }

    /**
     * With no filter set, every topic passes.
     */
    boolean isFilterTopic(Topic topic) {
        if(sFilter != null && sFilter.onFilter(topic)) {
            return true;
        } else {
            return false;
        }
    }
}
