package org.mule.tooling.runtime.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationMigrationDelegate;

/**
 * Migration delegate for Mule launch configurations; it only logs the configurations it is asked about.
 */
public class MuleRuntimeConfigurationMigrationDelegate implements ILaunchConfigurationMigrationDelegate {

  /**
   * Accepting every configuration makes the platform call migrate for each one. Neither method
   * changes the configuration.
   */
  @Override
  public boolean isCandidate(ILaunchConfiguration candidate) throws CoreException {
    System.out.println("Launch Conf:" + candidate.getName());
    return true;
  }

  @Override
  public void migrate(ILaunchConfiguration candidate) throws CoreException {
    System.out.println("Migrating Launch Conf:" + candidate.getName());
  }

}
