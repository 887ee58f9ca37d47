/*
 * Resolves the values of an application's value provider by asking the runtime where the
 * application is deployed, through the remote application invoker. The extension models supplier,
 * serializer, value provider cache and component locator are only passed to the base class, and
 * doGetValue itself uses none of them.
 */
package org.mule.tooling.client.internal;

import java.util.List;
import java.util.function.Supplier;

import org.mule.runtime.api.meta.model.ExtensionModel;
import org.mule.runtime.api.util.LazyValue;
import org.mule.runtime.api.value.ValueResult;
import org.mule.runtime.ast.api.ComponentAst;
import org.mule.runtime.metadata.api.locator.ComponentLocator;
import org.mule.tooling.client.api.value.provider.ValueProviderRequest;
import org.mule.tooling.client.internal.application.RemoteApplicationInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * Values of an application's value providers, asked of the runtime the application is deployed to.
 */
public class ApplicationValueProviderService extends AbstractValueProviderService {

  private final RemoteApplicationInvoker remoteApplicationInvoker;

  public ApplicationValueProviderService(RemoteApplicationInvoker remoteApplicationInvoker,
                                         Supplier<List<ExtensionModel>> extensionModelsSupplier, Serializer serializer,
                                         LazyValue<ValueProviderCache> valueProviderCache,
                                         LazyValue<ComponentLocator<ComponentAst>> locator) {
    // The cache and locator arrive as lazy values and are passed on as they are, so constructing
    // this service does not build them.
    super(extensionModelsSupplier, serializer, valueProviderCache, locator);
    this.remoteApplicationInvoker = remoteApplicationInvoker;
  }

  @Override
  protected ValueResult doGetValue(ValueProviderRequest valueProviderRequest) {
    // The invoker supplies the application id and the runtime tooling service. The provider is
    // found at the request's location by its provider name, and the runtime's ValueResult is
    // returned as it is.
    return remoteApplicationInvoker.evaluateWithRemoteApplication((applicationId, runtimeToolingService) -> runtimeToolingService
        .getValuesApplication(applicationId, valueProviderRequest.getLocation(), valueProviderRequest.getProviderName()));
  }
}
