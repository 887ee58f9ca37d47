package org.mule.tooling.core.runtime.server;

import org.mule.tooling.core.runtime.server.extensionpoint.FolderDefinition;

/**
 * A folder of configuration files of a runtime distribution (a "configFolder" child of a server definition).
 */
public class ConfigFolderDefinition extends FolderDefinition {
}
