package org.mule.tooling.client.api;

import java.io.Closeable;
import java.util.Optional;

/**
 * A project installed in the tooling instance, with the services that run on it. Closing it disposes it.
 */
public interface ToolingApplication extends Closeable {

  MetadataToolingService getMetadataToolingService();

  DataSenseToolingService getDataSenseToolingService();

  ConnectionToolingService getConnectionToolingService();

  DataWeaveExecutionService getDataWeaveExecutionService();

  ValueProviderToolingService getValueProviderToolingService();

  IntrospectionToolingService getIntrospectionService();

  /** The application's resource loader, when the tooling instance offers one. */
  Optional<ResourceLoader> getResourceLoader();
}
