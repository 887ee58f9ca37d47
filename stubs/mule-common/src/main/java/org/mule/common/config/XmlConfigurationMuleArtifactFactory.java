// Stand-in for outside code: the older runtime's common MetaData API.
package org.mule.common.config;

/** Builds a runtime artifact (a connector, a message processor) from its XML configuration element. */
public interface XmlConfigurationMuleArtifactFactory {
}
