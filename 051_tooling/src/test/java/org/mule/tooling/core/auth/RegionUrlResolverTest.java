/*
 * Checks how RegionUrlResolver turns the region name stored in Eclipse preferences into a
 * PlatformRegion. No stored name means US, and known names map to their constants. "Other" builds
 * a region from the custom URL and master organization keys, and an unknown name yields null. The
 * resolver reads the preferences on each call, so a test can put a new value and ask again.
 */
package org.mule.tooling.core.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.eclipse.core.internal.preferences.EclipsePreferences;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.jupiter.api.Test;

/** The region the page stores (keys of RegionPreferences) and the platform region the resolver gives for it. */
class RegionUrlResolverTest {

  /**
   * A standalone preferences node passed to the resolver, so values put here are exactly what it
   * reads.
   */
  private final IEclipsePreferences preferences = new EclipsePreferences();
  private final RegionUrlResolver resolver = new RegionUrlResolver(preferences);

  @Test
  void noStoredRegionIsTheUsControlPlane() {
    assertSame(PlatformRegion.US, resolver.getPlatformRegion());
    assertEquals("https://anypoint.garletia.com/", resolver.getPlatformRegion().getUrl());
  }

  @Test
  void euAndGovAreLookedUpByName() {
    preferences.put("org.mule.tooling.core.region", "EU");
    assertSame(PlatformRegion.EU, resolver.getPlatformRegion());
    assertEquals("eu1", resolver.getPlatformRegion().getPrefix());
    // Overwriting the same key switches the resolved region without building a new resolver.
    preferences.put("org.mule.tooling.core.region", "GOV");
    assertEquals("https://gov.anypoint.garletia.com/", resolver.getPlatformRegion().getUrl());
  }

  @Test
  void otherIsBuiltFromTheCustomUrlAndMasterOrganization() {
    preferences.put("org.mule.tooling.core.region", "Other");
    preferences.put("org.mule.tooling.core.custom.region", "https://platform.example.test");
    preferences.put("org.mule.tooling.core.custom.master.org", "org-42");

    PlatformRegion region = resolver.getPlatformRegion();
    assertEquals("Other", region.getName());
    // The custom URL gains a trailing slash, like the built-in region URLs, and a custom region
    // has no host prefix.
    assertEquals("https://platform.example.test/", region.getUrl());
    assertEquals("org-42", region.getMasterOrgId());
    assertNull(region.getPrefix());
  }

  @Test
  void anUnknownRegionNameGivesNoRegion() {
    preferences.put("org.mule.tooling.core.region", "MOON");
    // A name that is neither a known region nor "Other" gives null rather than falling back to US.
    assertNull(resolver.getPlatformRegion());
  }
}
