package org.mule.tooling.maven.ui.launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.mule.tooling.runtime.ui.launch.MuleLaunchTabGroup;

/**
 * UI support for editing Launch configuration for a Mule with Maven launch.
 * This includes a tab to edit Maven specific properties, as well as the tabs to edit regular Mule
 * launch configurations.
 */
public class MuleWithMavenLaunchTabGroup extends MuleLaunchTabGroup { 

	/**
	 * The Maven tab is placed first, followed by all inherited Mule tabs in their original order.
	 * The list is sized for the inherited tabs plus one.
	 */
	@Override
	protected ILaunchConfigurationTab[] getLaunchConfigurationTabs() {
		List<ILaunchConfigurationTab> superTabs = Arrays.asList(super.getLaunchConfigurationTabs());
		MavenLaunchConfigurationTab mavenTab = new MavenLaunchConfigurationTab();
		ArrayList<ILaunchConfigurationTab> tabs = new ArrayList<ILaunchConfigurationTab>(superTabs.size() + 1);
		tabs.add(mavenTab);
		tabs.addAll(superTabs);
		return tabs.toArray(new ILaunchConfigurationTab[tabs.size()]);
	}
	
}
