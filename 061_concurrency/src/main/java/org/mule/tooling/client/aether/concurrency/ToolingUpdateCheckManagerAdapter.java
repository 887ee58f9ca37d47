/*
 * Exposes Takari's update-check manager as a locator service; initialization passes whatever
 * UpdatePolicyAnalyzer the locator returns to the inherited setter.
 */
package org.mule.tooling.client.aether.concurrency;

import io.takari.aether.localrepo.TakariUpdateCheckManager;

import org.eclipse.aether.impl.UpdatePolicyAnalyzer;
import org.eclipse.aether.spi.locator.Service;
import org.eclipse.aether.spi.locator.ServiceLocator;

public class ToolingUpdateCheckManagerAdapter extends TakariUpdateCheckManager implements Service {

  @Override
  public void initService(ServiceLocator serviceLocator) {
    this.setUpdatePolicyAnalyzer(serviceLocator.getService(UpdatePolicyAnalyzer.class));
  }
}
