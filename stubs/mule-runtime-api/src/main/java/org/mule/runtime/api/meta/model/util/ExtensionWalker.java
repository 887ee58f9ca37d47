// Stand-in for outside code: org.mule.runtime.api.meta.model.util.ExtensionWalker, with the members its callers use.
package org.mule.runtime.api.meta.model.util;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.meta.model.config.ConfigurationModel;
import org.mule.runtime.api.meta.model.connection.ConnectionProviderModel;
import org.mule.runtime.api.meta.model.connection.HasConnectionProviderModels;
import org.mule.runtime.api.meta.model.construct.ConstructModel;
import org.mule.runtime.api.meta.model.construct.HasConstructModels;
import org.mule.runtime.api.meta.model.operation.HasOperationModels;
import org.mule.runtime.api.meta.model.operation.OperationModel;
import org.mule.runtime.api.meta.model.source.HasSourceModels;
import org.mule.runtime.api.meta.model.source.SourceModel;

/**
 * Walks the components of an extension (its configurations with what they hold, then the extension's own connection
 * providers, operations, sources and constructs), calling the hook of each kind, until {@link #stop()} is called.
 */
public abstract class ExtensionWalker {

  private boolean stopped;

  public final void walk(ExtensionModel extension) {
    stopped = false;
    for (ConfigurationModel configuration : extension.getConfigurationModels()) {
      if (stopped) {
        return;
      }
      onConfiguration(configuration);
      walkOwner(configuration, configuration, configuration);
    }
    walkOwner(extension, extension, extension);
    for (ConstructModel construct : extension.getConstructModels()) {
      if (stopped) {
        return;
      }
      onConstruct(extension, construct);
    }
  }

  private void walkOwner(HasConnectionProviderModels connections, HasOperationModels operations, HasSourceModels sources) {
    for (ConnectionProviderModel provider : connections.getConnectionProviders()) {
      if (stopped) {
        return;
      }
      onConnectionProvider(connections, provider);
    }
    for (OperationModel operation : operations.getOperationModels()) {
      if (stopped) {
        return;
      }
      onOperation(operations, operation);
    }
    for (SourceModel source : sources.getSourceModels()) {
      if (stopped) {
        return;
      }
      onSource(sources, source);
    }
  }

  /** Ends the walk after the current hook. */
  protected final void stop() {
    stopped = true;
  }

  protected void onConfiguration(ConfigurationModel model) {}

  protected void onConnectionProvider(HasConnectionProviderModels owner, ConnectionProviderModel model) {}

  protected void onOperation(HasOperationModels owner, OperationModel model) {}

  protected void onSource(HasSourceModels owner, SourceModel model) {}

  protected void onConstruct(HasConstructModels owner, ConstructModel model) {}
}
