package org.mule.tooling.core.runtime.server;

import org.mule.tooling.core.runtime.server.extensionpoint.FolderDefinition;

/**
 * One explicit classpath element of a runtime distribution; its absolute path becomes a library entry of the
 * runtime's classpath container.
 */
public class ClasspathElementDefinition extends FolderDefinition {
}
