/*
 * Declares the contract for a piece of a launch configuration tab. The tab creates the piece's
 * controls, moves data between the piece and the configuration, hands it a change listener and
 * disposes it.
 */
package org.mule.tooling.ui.launchConfiguration.extensible;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface LaunchConfigPartExtension {

  /**
   * The tab gives the returned control grid data, so it must be a child of parent laid out by a
   * grid layout.
   */
  public Control createControl(Composite parent);

  public void runPreLaunchConfigActions(ILaunchConfiguration configuration);

  public void runPostLaunchConfigActions(ILaunchConfiguration configuration);

  public void initializeFrom(ILaunchConfiguration configuration);

  public void performApply(ILaunchConfigurationWorkingCopy configuration);

  public void setDefaults(ILaunchConfigurationWorkingCopy configuration);

  /**
   * The tab passes itself here, so firing a property change makes the dialog update.
   */
  public void setPropertyChangeListener(IPropertyChangeListener lcl);

  public void dispose();

}
