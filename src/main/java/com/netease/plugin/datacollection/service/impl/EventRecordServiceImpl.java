package com.netease.plugin.datacollection.service.impl;

import com.netease.plugin.datacollection.service.EventRecordService;

/**
 * The host's event recorder for plugins; the service declares no calls of its own yet.
 */
public class EventRecordServiceImpl implements EventRecordService {
}
