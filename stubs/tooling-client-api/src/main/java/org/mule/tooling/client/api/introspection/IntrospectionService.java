// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionService, with the members its callers use.
package org.mule.tooling.client.api.introspection;

import java.nio.file.Path;

/** Introspects an application: its billable flows, and whether its plug-ins run on Java 17. */
public interface IntrospectionService {

  IntrospectionAPIResponse getBillableFlows();

  IntrospectionAPIResponse getJava17Compatibility(Path artifactPath);
}
