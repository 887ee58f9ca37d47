// Stand-in for outside code: org.mule.runtime.api.meta.model.XmlDslModel, with the members its callers use.
package org.mule.runtime.api.meta.model;

import java.io.Serializable;

/** How an extension shows in XML: its prefix and namespace. */
public class XmlDslModel implements Serializable {

  private final String prefix;
  private final String namespace;

  public XmlDslModel(String prefix, String namespace) {
    this.prefix = prefix;
    this.namespace = namespace;
  }

  public String getPrefix() {
    return prefix;
  }

  public String getNamespace() {
    return namespace;
  }
}
