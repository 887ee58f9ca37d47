// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ExclusiveParametersModel, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

import java.util.Set;

/** Parameters of a group of which at most one (or exactly one, when one is required) may be set. */
public interface ExclusiveParametersModel {

  Set<String> getExclusiveParameterNames();

  boolean isOneRequired();
}
