// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.config;

import org.mule.common.MuleArtifact;
import org.mule.common.MuleArtifactFactoryException;
import org.w3c.dom.Element;

/** Builds a runtime artifact (a connector, a message processor) from its XML configuration element. */
public interface XmlConfigurationMuleArtifactFactory {

  MuleArtifact getArtifact(Element element, XmlConfigurationCallback callback) throws MuleArtifactFactoryException;
}
