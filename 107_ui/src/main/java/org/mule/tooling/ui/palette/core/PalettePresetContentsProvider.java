/*
 * Computes a preset's category-to-nodes map for a given server; DefaultPresetExtension.build and
 * PalettePreset.createAllElementsPreset use it.
 */
package org.mule.tooling.ui.palette.core;

import java.util.List;
import java.util.Map;

import org.mule.tooling.core.runtime.server.IServerDefinition;

public interface PalettePresetContentsProvider {

    Map<String, List<SimpleNodeDefinition>> getContents(final IServerDefinition serverDefinition);

}
