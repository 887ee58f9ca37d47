/*
 * Resolves the platform region chosen in an Eclipse preference node to a PlatformRegion. The EU,
 * US and GOV regions are stored in a map keyed by name when the object is built. A stored name of
 * "Other" instead builds a new region from the custom URL and master org preferences. getInstance
 * lazily creates one shared resolver over LoginManager's preferences, while the public constructor
 * accepts any preference node.
 */
package org.mule.tooling.core.auth;

import com.google.common.collect.Maps;

import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class RegionUrlResolver {

    private static RegionUrlResolver instance;
    private Map<String, PlatformRegion> regions = Maps.newHashMap();
    private IEclipsePreferences prefStore;

    private RegionUrlResolver() {
        this(LoginManager.getPreferences());
    }

    public RegionUrlResolver(IEclipsePreferences preferences) {
        prefStore = preferences;
        regions.put(PlatformRegion.EU.getName(), PlatformRegion.EU);
        regions.put(PlatformRegion.US.getName(), PlatformRegion.US);
        regions.put(PlatformRegion.GOV.getName(), PlatformRegion.GOV);
    }

    public static RegionUrlResolver getInstance() {
        if (instance == null) {
            instance = new RegionUrlResolver();
        }
        return instance;
    }

    public PlatformRegion getPlatformRegion() {
        // An unset region key falls back to the US region's name.
        String selectedRegion = prefStore.get("org.mule.tooling.core.region", PlatformRegion.US.getName());
        if ("Other".equals(selectedRegion)) {
            // A custom region is built from the stored master org and region URL
            String masterOrg = prefStore.get("org.mule.tooling.core.custom.master.org", "");
            selectedRegion = prefStore.get("org.mule.tooling.core.custom.region", "");
            return new PlatformRegion("Other", selectedRegion, masterOrg);
        } else {
            // A stored name that matches none of the three registered regions returns null.
            return regions.get(selectedRegion);
        }
    }

}
