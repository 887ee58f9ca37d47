/*
 * Adds the "General" tab for policy launch configurations, built from the parts registered for its
 * tab id. The first call to createControl puts the Mule icon into the shared JFace image registry,
 * and getImage reads it back from there.
 */
package org.mule.tooling.ui.launchConfiguration;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.ui.launchConfiguration.extensible.ExtensibleLaunchConfigTab;

public class MulePolicyLaunchConfigurationTab extends ExtensibleLaunchConfigTab {
  /**
   * Registered at most once, under MULE_IMG_KEY, by createControl.
   */
  public static ImageDescriptor MULE_IMG = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.messageflow",
      "icons/Mule-16x16.png");
  public final static String LAUNCH_CONFIG_TAB_ID = "org.mule.tooling.ui.generalPolicyTab";
  public final static String MULE_IMG_KEY = "mule-icon-16x16";

  public MulePolicyLaunchConfigurationTab() throws CoreException {
    super(LAUNCH_CONFIG_TAB_ID, "General");
  }


  @Override
  public void createControl(Composite parent) {
    // The check keeps one shared image per key, so a second tab instance does not create another.
    if (JFaceResources.getImageRegistry().get(MULE_IMG_KEY)==null)
    {
      JFaceResources.getImageRegistry().put(MULE_IMG_KEY, MULE_IMG.createImage());
    }
    super.createControl(parent);
  }

  /**
   * Empty on purpose in effect: no part's setDefaults runs for this tab.
   */
  @Override
  public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
  }

  @Override
  public Image getImage()
  {
    // The registry returns null for an absent key, so this is null until createControl has
    // registered the icon.
    return JFaceResources.getImageRegistry().get(MULE_IMG_KEY);
  }
}
