/*
 * Installs the Authenticator registered in the studio context as the JVM-wide default proxy
 * authenticator, from a short system job scheduled at early startup.
 */
package org.mule.tooling.core;

import java.net.Authenticator;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IStartup;
import org.mule.tooling.core.utils.EclipseContextHelper;

public class AuthenticatorStartup implements IStartup {

  private static final String SETTING_PROXY_AUTHENTICATOR = "Setting studio proxy authenticator";

  @Override
  public void earlyStartup() {

    // Wrapped over a Job to run it in a non-ui thread
    Job setAuthJob = Job.createSystem(SETTING_PROXY_AUTHENTICATOR, monitor -> {
      // Replaces any default authenticator already set for the whole JVM.
      Authenticator.setDefault(EclipseContextHelper.getFromStudioContext(Authenticator.class));
    });

    setAuthJob.setPriority(Job.SHORT);
    setAuthJob.schedule();
  }

}
