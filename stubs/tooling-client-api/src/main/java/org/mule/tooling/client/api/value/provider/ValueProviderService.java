// Stand-in for outside code: org.mule.tooling.client.api.value.provider.ValueProviderService, with the members its callers use.
package org.mule.tooling.client.api.value.provider;

import org.mule.tooling.client.api.feature.Action;
import org.mule.tooling.client.api.feature.Feature;
import org.mule.tooling.client.api.value.ValueResult;

public interface ValueProviderService {

  ValueResult getValues(ValueProviderRequest valueProviderRequest);

  /** Drops the values kept for a component's parameters, where the client keeps them. */
  Feature<Action<ValueProviderDisposeRequest>> disposeCachedValues();
}
