package org.mule.tooling.client.api;

import java.nio.file.Path;

import org.mule.tooling.client.api.introspection.IntrospectionAPIResponse;

/** Introspection of an application: its billable flows and its plugins' Java 17 compatibility. */
public interface IntrospectionToolingService {

  IntrospectionAPIResponse getBillableFlows();

  IntrospectionAPIResponse getJava17Compatibility(Path projectPath);
}
