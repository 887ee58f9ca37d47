/*
 * Builds the tab list for a launch configuration dialog. Tabs contributed through an extension
 * point come first, sorted by their order attribute, followed by four fixed Java launch tabs.
 * Contributed tabs are read from the extension registry once, cached in a static list shared by
 * every instance, and sorted by plain string comparison. Extensions that fail to load are logged
 * and skipped, not reported to the user.
 */
package org.mule.tooling.runtime.ui.launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.EnvironmentTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaArgumentsTab;
import org.eclipse.jdt.debug.ui.launchConfigurations.JavaJRETab;
import org.mule.tooling.runtime.ui.Activator;

public class MuleLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {

  /**
   * "~" sorts after every other printable ASCII character under String.compareTo, so tabs given
   * this value land after typical letter or digit orders.
   */
  private static final String ORDER_HIGH_VALUE = "~";
  private static final String ATT_CLASS = "class";
  private static final String ATT_ORDER = "order";
  private static final String LAUNCH_TABS_EXTENSION_POINT_ID = "org.mule.tooling.runtime.ui.launchTabs";

  /**
   * Lazily filled by getContributedTabs and kept for the life of the class, so the same
   * contributed tab objects are handed to every dialog.
   */
  private static List<ILaunchConfigurationTab> contributedTabs;

  private static class TabExtension implements Comparable<TabExtension> {
    private String order;
    private ILaunchConfigurationTab tab;

    TabExtension(String order, ILaunchConfigurationTab tab) {
      this.order = order;
      this.tab = tab;
    }

    public ILaunchConfigurationTab getTab() {
      return tab;
    }

    @Override
    public int compareTo(TabExtension o) {
      // Orders compare as strings, not numbers, so "10" sorts before "2"; contributors need padded
      // values like "02" and "10" to get numeric order.
      return order.compareTo(o.order);
    }


  }

  @Override
  public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
    // The dialog and mode are ignored; every mode gets the same tab set.
    ILaunchConfigurationTab[] tabs = getLaunchConfigurationTabs();
    setTabs(tabs);
  }

  public String getLaunchTabsExtensionPointId() {
    return LAUNCH_TABS_EXTENSION_POINT_ID;
  }

  protected ILaunchConfigurationTab[] getLaunchConfigurationTabs() {
    // Copied so that appending the static tabs below does not change the shared cached list.
    List<ILaunchConfigurationTab> contributedTabs = new ArrayList<>(getContributedTabs());

    // Created anew on each call, unlike the contributed tabs, and always placed after them.
    List<AbstractLaunchConfigurationTab> staticTabs = Arrays.asList(
                      new JavaArgumentsTab(),
                      new JavaJRETab(),
                      new EnvironmentTab(),
                      new CommonTab());

    contributedTabs.addAll(staticTabs);
    return contributedTabs.toArray(new ILaunchConfigurationTab[0]);
  }

  protected List<ILaunchConfigurationTab> getContributedTabs() {
    // The first caller triggers the registry scan; later calls reuse the result even if extensions
    // change afterwards.
    if (contributedTabs == null) {
      contributedTabs = initializeTabs();
    }

    return contributedTabs;
  }

  protected List<ILaunchConfigurationTab> initializeTabs() {
    ArrayList<TabExtension> tabExtensions = new ArrayList<MuleLaunchTabGroup.TabExtension>();
    IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
        .getConfigurationElementsFor(getLaunchTabsExtensionPointId());

    for (IConfigurationElement configurationElement : configurationElements) {
      try {
        String order = configurationElement.getAttribute(ATT_ORDER);

        ILaunchConfigurationTab tab = ILaunchConfigurationTab.class
                      .cast(configurationElement.createExecutableExtension(ATT_CLASS));

        // tabs without an order attribute are sorted last
        tabExtensions.add(new TabExtension(order == null ? ORDER_HIGH_VALUE : order, tab));
      } catch (CoreException e) {
        // Only CoreException is caught, from reading the element or creating its class; that
        // element is skipped and the others still load.
        Activator.getDefault().getLog().log(new Status(Status.ERROR, "org.mule.tooling.runtime.ui", e.getMessage(), e));
      }
    }

    // Collections.sort is stable, so tabs with equal orders, including all unordered ones mapped
    // to "~", keep the registry's order.
    Collections.sort(tabExtensions);
    return collectTabs(tabExtensions);
  }

  private List<ILaunchConfigurationTab> collectTabs(ArrayList<TabExtension> tabExtensions) {
    ArrayList<ILaunchConfigurationTab> tabs = new ArrayList<>();

    for (TabExtension tabExtension : tabExtensions) {
      tabs.add(tabExtension.getTab());
    }

    return tabs;
  }

}
