package org.mule.tooling.core.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.mule.tooling.core.auth.AuthenticationEventTypes;
import org.mule.tooling.utils.eventbus.EventBus;

/**
 * The region change goes out as either copy of the event (the page fires the core.preferences one, the on-premises
 * page the core.auth one) and both share one event type: every listener, whichever interface it registered with,
 * hears both.
 */
class RegionEventTest {

  @Test
  void bothCopiesReachListenersOfBothTypes() {
    EventBus bus = new EventBus();
    List<String> heard = new ArrayList<>();
    bus.registerListener(AuthenticationEventTypes.UPDATE_REGION_URL, () -> heard.add("auth"));
    bus.registerListener(AuthEventType.UPDATE_REGION_URL, () -> heard.add("preferences"));

    bus.fireEvent(new UpdateRegionServicesUrlsEvent());
    bus.fireEvent(new org.mule.tooling.core.auth.UpdateRegionServicesUrlsEvent());

    assertEquals(List.of("auth", "preferences", "auth", "preferences"), heard);
  }
}
