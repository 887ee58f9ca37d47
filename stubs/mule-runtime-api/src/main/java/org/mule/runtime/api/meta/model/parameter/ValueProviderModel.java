// Stand-in for outside code: org.mule.runtime.api.meta.model.parameter.ValueProviderModel, with the members its callers use.
package org.mule.runtime.api.meta.model.parameter;

import java.util.List;
import org.mule.runtime.api.meta.model.EnrichableModel;

/** Says that a parameter's values come from a provider, and which part of a multi-level key it fills. */
public interface ValueProviderModel extends EnrichableModel {

  Integer getPartOrder();

  String getProviderName();

  String getProviderId();

  List<ActingParameterModel> getParameters();

  boolean requiresConfiguration();

  boolean requiresConnection();

  boolean isOpen();
}
