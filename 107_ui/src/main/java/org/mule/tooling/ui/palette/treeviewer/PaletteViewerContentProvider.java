/*
 * Tree content for a palette preset. The roots are the preset's categories, sorted by
 * PaletteHelper using the server definition's module manager, and each category's children are the
 * preset's nodes stored under its id. getElements also builds the id-to-category map that
 * getParent reads, so a node's parent is known only after the roots have been requested. The
 * server definition must be set before getElements runs, and inputChanged must have stored the
 * preset that getChildren reads.
 */
package org.mule.tooling.ui.palette.treeviewer;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.mule.tooling.core.runtime.server.IServerDefinition;
import org.mule.tooling.model.module.CategoryDefinition;
import org.mule.tooling.ui.palette.core.PalettePreset;
import org.mule.tooling.ui.palette.core.SimpleNodeDefinition;
import org.mule.tooling.ui.palette.utils.PaletteHelper;

public class PaletteViewerContentProvider implements ITreeContentProvider {

    private PalettePreset input;
    private Map<String, CategoryDefinition> idToCategories;
    private IServerDefinition serverDefinition;

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Only a different, non-null preset replaces the stored input; a null new input keeps the
        // previous preset.
        if (newInput != null && newInput != oldInput && newInput instanceof PalettePreset) {
            input = (PalettePreset) newInput;
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        if (inputElement != null && inputElement instanceof PalettePreset) {
            PalettePreset palettePreset = (PalettePreset) inputElement;
            Set<String> categoryNames = palettePreset.getElements().keySet();
            List<CategoryDefinition> sortedCategories = PaletteHelper.INSTANCE.getSortedCategoryDefinitions(categoryNames,
                                                                                                     this.serverDefinition
                                                                                                         .getModuleManager());
            // Guava's uniqueIndex throws IllegalArgumentException if two sorted categories share
            // an id; the map is rebuilt on every getElements call.
            this.idToCategories = Maps.uniqueIndex(sortedCategories, new Function<CategoryDefinition, String>() {

                @Override
                public String apply(CategoryDefinition category) {
                    return category.getId();
                }

            });
            return sortedCategories.toArray(new CategoryDefinition[sortedCategories.size()]);
        } else
            return new Object[0];

    }

    @Override
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof CategoryDefinition) {
            CategoryDefinition category = (CategoryDefinition) parentElement;
            // Reads the stored input field, not the argument given to getElements.
            List<SimpleNodeDefinition> nodeDefinitions = this.input.getNodeDefinitions(category.getId());
            return nodeDefinitions.toArray(new SimpleNodeDefinition[nodeDefinitions.size()]);
        } else
            return new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        if (element instanceof SimpleNodeDefinition) {
            SimpleNodeDefinition nodeDefinition = (SimpleNodeDefinition) element;
            // A node whose category id is not among the sorted categories gets null.
            return this.idToCategories.get(nodeDefinition.getCategoryId());
        } else if (element instanceof CategoryDefinition) {
            // A category's parent is the preset itself, the tree's input.
            return this.input;
        } else
            return new Object[0];
    }

    @Override
    public boolean hasChildren(Object element) {
        // Every category reports children, even one whose node list is empty, and nodes never
        // expand.
        return element instanceof CategoryDefinition;
    }

    public IServerDefinition getServerDefinition() {
        return serverDefinition;
    }

    public void setServerDefinition(IServerDefinition serverDefinition) {
        this.serverDefinition = serverDefinition;
    }
}
