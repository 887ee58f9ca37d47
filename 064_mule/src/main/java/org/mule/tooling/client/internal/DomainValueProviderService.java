/*
 * Resolves a domain's value provider values. The base class holds the extension models supplier,
 * the serializer, the lazy value provider cache and the component locator, and calls doGetValue to
 * fetch values from the runtime.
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
import org.mule.tooling.client.internal.application.RemoteDomainInvoker;
import org.mule.tooling.client.internal.serialization.Serializer;
import org.mule.tooling.client.internal.values.ValueProviderCache;

/**
 * Values of a domain's value providers, asked of the runtime the domain is deployed to.
 */
public class DomainValueProviderService extends AbstractValueProviderService {

  private final RemoteDomainInvoker remoteDomainInvoker;

  public DomainValueProviderService(RemoteDomainInvoker remoteDomainInvoker,
                                    Supplier<List<ExtensionModel>> extensionModelsSupplier, Serializer serializer,
                                    LazyValue<ValueProviderCache> valueProviderCache,
                                    LazyValue<ComponentLocator<ComponentAst>> locator) {
    super(extensionModelsSupplier, serializer, valueProviderCache, locator);
    this.remoteDomainInvoker = remoteDomainInvoker;
  }

  @Override
  protected ValueResult doGetValue(ValueProviderRequest valueProviderRequest) {
    // The invoker supplies the deployed domain's id and the runtime tooling service. The request's
    // location and provider name then pick which values the runtime resolves for that domain.
    return remoteDomainInvoker.evaluateWithRemoteDomain((domainId, runtimeToolingService) -> runtimeToolingService
        .getValuesDomain(domainId, valueProviderRequest.getLocation(), valueProviderRequest.getProviderName()));
  }
}
