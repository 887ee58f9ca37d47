// Stand-in for outside code: org.mule.tooling.client.api.introspection.IntrospectionJavaComponents, with the members its callers use.
package org.mule.tooling.client.api.introspection;

import java.io.Serializable;
import java.util.Map;

/** The plug-ins of an application, by their id. */
public class IntrospectionJavaComponents implements Serializable {

  private final Map<String, IntrospectionMulePlugin> mulePlugins;

  public IntrospectionJavaComponents(Map<String, IntrospectionMulePlugin> mulePlugins) {
    this.mulePlugins = mulePlugins;
  }

  public Map<String, IntrospectionMulePlugin> getMulePlugins() {
    return mulePlugins;
  }
}
