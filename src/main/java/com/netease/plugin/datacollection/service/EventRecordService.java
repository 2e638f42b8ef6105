package com.netease.plugin.datacollection.service;

/**
 * The data collection's event recorder, as the host registers it for plugins.
 */
public interface EventRecordService {
}
