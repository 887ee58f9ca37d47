// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.config;

import org.w3c.dom.Element;

/** What the host that holds the configuration tells an artifact factory: the global elements by name. */
public interface XmlConfigurationCallback {

  Element getGlobalElement(String name);
}
