// Stand-in for outside code: org.mule.tooling.client.api.extension.model.parameter.ParameterDslConfiguration, with the members its callers use.
package org.mule.tooling.client.api.extension.model.parameter;

/** How a parameter may be written in XML. */
public interface ParameterDslConfiguration {

  boolean allowsReferences();
}
