/*
 * Binds the ClusteringService interface to AgentClusteringService through the shared bindService
 * helper, so requests for the interface resolve to that class.
 */
package com.garletia.agent.services.clustering.configuration.guice;

import com.google.inject.Binder;
import com.garletia.agent.configuration.guice.BaseModuleProvider;
import com.garletia.agent.services.ClusteringService;
import com.garletia.agent.services.clustering.AgentClusteringService;

public class ClusteringModuleProvider extends BaseModuleProvider
{

  @Override
  protected void configureModule(Binder binder)
  {
    bindService(binder, ClusteringService.class, AgentClusteringService.class);
  }

}
