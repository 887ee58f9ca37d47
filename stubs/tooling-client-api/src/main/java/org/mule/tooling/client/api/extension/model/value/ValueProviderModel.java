// Stand-in for outside code: org.mule.tooling.client.api.extension.model.value.ValueProviderModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.value;

import java.util.List;

/** A provider of a parameter's values: its name, the parameters it reads, whether it needs a connection, its key part. */
public interface ValueProviderModel {

  String getProviderName();

  List<String> getActingParameters();

  boolean requiresConnection();

  Integer getPartOrder();
}
