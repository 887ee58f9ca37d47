/*
 * Holds a palette preset as a map from category id to the node definitions shown in that category,
 * and answers per server by dropping nodes the server's module manager does not define. The map is
 * the only field marked @Expose for Gson and the only one compared by equals and hashCode. It is
 * stored and returned by reference, so a caller sharing it changes the preset directly.
 */
package org.mule.tooling.ui.palette.core;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.mule.tooling.core.Category;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.palette.core.extensions.DefaultPresetContentsProvider;

public class PalettePreset implements Serializable, IPalettePreset {

    private static final long serialVersionUID = 1L;

    @Expose
    private Map<String, List<SimpleNodeDefinition>> elements;

    /**
     * Content building is inherited from DefaultPresetContentsProvider; the nested provider below
     * only narrows the categories.
     */
    public static PalettePreset createAllElementsPreset(final IServerDefinition serverDefinition) {
        PalettePresetContentsProvider provider = new AllElementsPresetContentsProvider();
        return new PalettePreset(provider.getContents(serverDefinition));
    }

    public PalettePreset() {
        // Starts empty; a category must be created with createCategory before addToPreset can put
        // nodes into it.
        this(new HashMap<String, List<SimpleNodeDefinition>>());
    }

    public PalettePreset(final Map<String, List<SimpleNodeDefinition>> elements) {
        this.elements = elements;
    }

    public boolean containsCategory(final String categoryId) {
        return elements.containsKey(categoryId);
    }

    public Map<String, List<SimpleNodeDefinition>> getElements() {
        return elements;
    }

    public void setElements(Map<String, List<SimpleNodeDefinition>> elements) {
        this.elements = elements;
    }

    /**
     * Precondition: the node's category already exists. If it does not, elements.get returns null
     * and the add throws NullPointerException.
     */
    public void addToPreset(final SimpleNodeDefinition nodeDefinition) {
        elements.get(nodeDefinition.getCategoryId()).add(nodeDefinition);
    }

    /**
     * Replaces any existing list for that id, dropping the nodes it held.
     */
    public void createCategory(final String categoryId) {
        elements.put(categoryId, new ArrayList<SimpleNodeDefinition>());
    }

    public void clearElements() {
        elements.clear();
    }

    /**
     * A known category returns the live list. An unknown one returns a fresh empty list that the
     * map does not hold, so adding to it does not change the preset.
     */
    public List<SimpleNodeDefinition> getNodeDefinitions(final String parentCategory) {
        if (elements.containsKey(parentCategory)) {
            return elements.get(parentCategory);
        } else {
            return new ArrayList<SimpleNodeDefinition>();
        }
    }

    @Override
    public Set<String> getCategories(final IServerDefinition serverDefinition) {
        return elements.keySet();
    }

    @Override
    public List<SimpleNodeDefinition> getAllElements(final IServerDefinition serverDefinition) {
        // Goes through the server-filtered overload, so nodes the server lacks are left out; the
        // order follows the map's key iteration.
        List<SimpleNodeDefinition> allPresetElements = new ArrayList<>();
        for (String category : getCategories(serverDefinition)) {
            allPresetElements.addAll(getNodeDefinitions(serverDefinition, category));
        }
        return allPresetElements;
    }

    /**
     * Keeps only nodes the server's module manager has a definition for. The same preset therefore shows fewer nodes on a server lacking
     * some modules. The result is a new list.
     */
    @Override
    public List<SimpleNodeDefinition> getNodeDefinitions(final IServerDefinition serverDefinition,
                                                         final String parentCategory) {
        List<SimpleNodeDefinition> nodeDefinitions = getNodeDefinitions(parentCategory);
        final IMuleModuleManager moduleManager = serverDefinition.getModuleManager();
        Iterable<SimpleNodeDefinition> filteredNodesDefinitions = Iterables.filter(nodeDefinitions,
                                                                                   new Predicate<SimpleNodeDefinition>() {

                                                                                       @Override
                                                                                       public boolean apply(final SimpleNodeDefinition input) {
                                                                                           // Filters by node id alone; category and other
                                                                                           // fields play no part in the check.
                                                                                           return moduleManager.hasDefinition(input.getId());
                                                                                       }

                                                                                   });
        // Iterables.filter is lazy; copying it into a list runs the module-manager check now and
        // returns a list independent of the map.
        return Lists.newArrayList(filteredNodesDefinitions);
    }

    /**
     * Returns the removed list, or null if the category was not present.
     */
    public List<SimpleNodeDefinition> remove(final String category) {
        return elements.remove(category);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-based hash over the map alone, with a null map counting as 0, which is
        // consistent with equals.
        result = prime * result + (elements == null ? 0 : elements.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PalettePreset other = (PalettePreset) obj;
        if (elements == null) {
            if (other.elements != null) {
                return false;
            }
        } else if (!elements.equals(other.elements)) {
            return false;
        }
        return true;
    }

    /**
     * Supplies the contents for createAllElementsPreset: every category the server's module
     * manager knows except the suggestions category.
     */
    private static final class AllElementsPresetContentsProvider extends DefaultPresetContentsProvider {

        @Override
        public Iterable<CategoryDefinition> getCategories(final IServerDefinition serverDefinition) {
            IMuleModuleManager moduleManager = serverDefinition.getModuleManager();
            List<CategoryDefinition> categories = moduleManager.getCategories();
            // Drops the suggestions category from the list only if the manager defines one;
            // otherwise the list is returned as it came.
            moduleManager.getCategory(Category.SUGGESTIONS.getCategoryString()).ifPresent(categories::remove);
            return categories;
        }
    }

}
