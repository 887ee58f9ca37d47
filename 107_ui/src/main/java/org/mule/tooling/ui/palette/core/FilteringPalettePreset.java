/*
 * Shows a default preset minus a blacklist. Each query is answered by the default preset, and any
 * node also returned by the blacklist preset for the same server is then removed. A category is
 * kept only if at least one node remains after filtering, so a fully blacklisted category
 * disappears.
 */
package org.mule.tooling.ui.palette.core;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.tooling.core.runtime.server.IServerDefinition;

public class FilteringPalettePreset implements IPalettePreset {

    private PalettePreset blacklistPreset;
    private IPalettePreset defaultPreset;

    public FilteringPalettePreset(final PalettePreset palettePreset, final IPalettePreset defaultPreset) {
        this.blacklistPreset = palettePreset;
        this.defaultPreset = defaultPreset;
    }

    @Override
    public List<SimpleNodeDefinition> getAllElements(IServerDefinition serverDefinition) {
        // Copying first lets removeAll work without changing the list the default preset returned.
        List<SimpleNodeDefinition> result = Lists.newArrayList(defaultPreset.getAllElements(serverDefinition));
        // Removes every element equal to a blacklisted node, so default [a, b, c] with blacklist
        // [b] gives [a, c].
        result.removeAll(blacklistPreset.getAllElements(serverDefinition));
        return result;
    }

    @Override
    public List<SimpleNodeDefinition> getNodeDefinitions(IServerDefinition serverDefinition, String parentCategory) {
        List<SimpleNodeDefinition> result = Lists.newArrayList(defaultPreset.getNodeDefinitions(serverDefinition,
                                                                                                parentCategory));
        result.removeAll(blacklistPreset.getNodeDefinitions(serverDefinition, parentCategory));
        return result;
    }

    @Override
    public Collection<String> getCategories(IServerDefinition serverDefinition) {
        Collection<String> result = Lists.newArrayList();
        for (String categoryId : defaultPreset.getCategories(serverDefinition)) {
            // Each category costs a full filtered lookup against both presets.
            if (!getNodeDefinitions(serverDefinition, categoryId).isEmpty()) {
                result.add(categoryId);
            }
        }
        return result;
    }


    /**
     * Regroups the filtered nodes by each node's own category id; categories with no remaining
     * nodes get no key.
     */
    public Map<String, List<SimpleNodeDefinition>> getElements(IServerDefinition serverDefinition) {
        List<SimpleNodeDefinition> allElements = getAllElements(serverDefinition);
        Map<String, List<SimpleNodeDefinition>> categoriesToDefinitions = new HashMap<>();
        for (SimpleNodeDefinition definition : allElements) {
            String categoryId = definition.getCategoryId();
            if (!categoriesToDefinitions.containsKey(categoryId)) {
                categoriesToDefinitions.put(categoryId, new ArrayList<SimpleNodeDefinition>());
            }
            categoriesToDefinitions.get(categoryId).add(definition);
        }
        return categoriesToDefinitions;
    }
}
