package org.mule.tooling.runtime.launch;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchesListener2;

/**
 * A launches listener that ignores every notification; subclasses override the ones they need.
 */
public class LaunchesListenerAdapter implements ILaunchesListener2 {

  @Override
  public void launchesRemoved(ILaunch[] launches) {
  }

  @Override
  public void launchesAdded(ILaunch[] launches) {
  }

  @Override
  public void launchesChanged(ILaunch[] launches) {
  }

  @Override
  public void launchesTerminated(ILaunch[] launches) {
  }
}
