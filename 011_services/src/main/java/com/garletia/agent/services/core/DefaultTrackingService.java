/*
 * Records tracked applications in a ConcurrentHashMap keyed by name, so concurrent calls need no
 * locking. Only the tracking level is stored; the replay level and the payload, attributes and
 * history flags are accepted and dropped.
 */
package com.garletia.agent.services.core;

import com.garletia.agent.domain.tracking.ReplayLevel;
import com.garletia.agent.domain.tracking.TrackingLevel;
import com.garletia.agent.services.TrackingService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.Singleton;

/**
 * Keeps which applications are tracked, and at which level.
 */
@Singleton
public class DefaultTrackingService implements TrackingService {

  private final Map<String, TrackingLevel> tracked = new ConcurrentHashMap<>();

  @Override
  public void track(String applicationName, TrackingLevel trackingLevel, ReplayLevel replayLevel, boolean trackPayload,
                    boolean trackAttributes, boolean messageHistory) {
    // Tracking an application again overwrites its level. A null name or level makes
    // ConcurrentHashMap throw NullPointerException.
    tracked.put(applicationName, trackingLevel);
  }

  @Override
  public void untrack(String applicationName) {
    tracked.remove(applicationName);
  }

  @Override
  public boolean isTracked(String applicationName) {
    return tracked.containsKey(applicationName);
  }
}
