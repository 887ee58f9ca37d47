/*
 * Sets the default region on the shared STORE to the US platform region name, which is used until
 * the user saves another region.
 */
package org.mule.tooling.core.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.mule.tooling.core.auth.PlatformRegion;

public class RegionPreferencesInitializer extends AbstractPreferenceInitializer {

  @Override
  public void initializeDefaultPreferences() {
    RegionPreferences.STORE.setDefault(RegionPreferences.COMBO_REGION_ID, PlatformRegion.US.getName());
  }
}
