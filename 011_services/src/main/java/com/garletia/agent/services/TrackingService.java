package com.garletia.agent.services;

import com.garletia.agent.domain.tracking.ReplayLevel;
import com.garletia.agent.domain.tracking.TrackingLevel;

/**
 * Turns the tracking of an application's notifications on and off.
 */
public interface TrackingService {

  void track(String applicationName, TrackingLevel trackingLevel, ReplayLevel replayLevel, boolean trackPayload,
             boolean trackAttributes, boolean messageHistory);

  void untrack(String applicationName);

  boolean isTracked(String applicationName);
}
