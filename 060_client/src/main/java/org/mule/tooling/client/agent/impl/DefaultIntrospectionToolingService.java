/*
 * Passes introspection queries for billable flows and Java 17 compatibility straight through to
 * the wrapped IntrospectionService and returns its responses unchanged.
 */
package org.mule.tooling.client.agent.impl;

import java.nio.file.Path;

import org.mule.tooling.client.api.IntrospectionToolingService;
import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;
import org.mule.tooling.client.api.introspection.IntrospectionService;

public class DefaultIntrospectionToolingService implements IntrospectionToolingService {

  private IntrospectionService introspectionService;

  public DefaultIntrospectionToolingService(IntrospectionService introspectionService) {
    this.introspectionService = introspectionService;
  }

  @Override
  public IntrospectionAPIResponse getBillableFlows() {
    return introspectionService.getBillableFlows();
  }

  @Override
  public IntrospectionAPIResponse getJava17Compatibility(Path projectPath) {
    // The project path is handed over as given, with no check or resolution here.
    return introspectionService.getJava17Compatibility(projectPath);
  }

}
