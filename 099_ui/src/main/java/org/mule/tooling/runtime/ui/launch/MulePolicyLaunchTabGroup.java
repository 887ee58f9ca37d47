/*
 * Supplies the launch dialog tabs for policy launches by pointing the parent tab group at the
 * policy-specific extension point and caching the contributed tabs.
 */
package org.mule.tooling.runtime.ui.launch;

import java.util.List;

import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class MulePolicyLaunchTabGroup extends MuleLaunchTabGroup {

    private static final String LAUNCH_TABS_EXTENSION_POINT_ID = "org.mule.tooling.runtime.ui.launchPolicyTabs";

    /**
     * Static, so the tab list built on first request is shared by every instance of this group.
     */
    private static List<ILaunchConfigurationTab> contributedTabs;

    @Override
    public String getLaunchTabsExtensionPointId() {
        return LAUNCH_TABS_EXTENSION_POINT_ID;
    }

    @Override
    protected List<ILaunchConfigurationTab> getContributedTabs() {
        // The null check has no synchronization; initializeTabs runs on the first call and later
        // calls return the same list.
        if (contributedTabs == null) {
            contributedTabs = initializeTabs();
        }
        return contributedTabs;
    }

}
