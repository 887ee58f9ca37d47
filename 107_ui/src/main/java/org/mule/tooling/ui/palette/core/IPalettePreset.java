/*
 * Read-only palette preset whose answers depend on the server, so an implementation can hide nodes
 * that server cannot provide.
 */
package org.mule.tooling.ui.palette.core;

import java.util.Collection;
import java.util.List;

import org.mule.tooling.core.runtime.server.IServerDefinition;

public interface IPalettePreset {

    public List<SimpleNodeDefinition> getAllElements(IServerDefinition serverDefinition);

    public List<SimpleNodeDefinition> getNodeDefinitions(IServerDefinition serverDefinition, String parentCategory);

    public Collection<String> getCategories(IServerDefinition serverDefinition);
}
