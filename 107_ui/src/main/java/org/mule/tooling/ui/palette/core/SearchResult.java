/*
 * One palette search hit, pairing a main palette entry with a node entry, a tooltip, a
 * local-result flag and a set of module ids. The EMPTY constant stands for no hit: its group and
 * node are null, so it overrides the four display getters to show the add-module icon, an Exchange
 * search prompt and a not-found message instead.
 */
package org.mule.tooling.ui.palette.core;

import java.util.Collections;
import java.util.Optional;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.palette.PalettePlugin;

public class SearchResult {
  
    private static final String NOT_FOUND_MESSAGE = "The searched term could not be found in the project";
    /**
     * The set passed to the constructor, not a copy: addAvailableModule writes into it and
     * getAvailableModules returns it.
     */
    private Set<String> availablesModules;

    public static final SearchResult EMPTY = new SearchResult() {
        
        @Override
        public Optional<Image> getDetailIcon() {
            return Optional.empty();
        }
        
        @Override
        public String getDetailText() {
            return NOT_FOUND_MESSAGE;
        }
        
        @Override
        public Image getMainIcon() {
            return PalettePlugin.getDefault().getAddModuleIcon();
        }
        
        @Override
        public String getMainText() {
            return "Search in Exchange...";
        }
    };
    private final PaletteMainEntry group;
    private final NodeDefinitionPaletteEntry node;
    private final String tooltip;
    private final boolean localResult;
    
    /**
     * Only EMPTY calls this.
     */
    private SearchResult() {
        this(null, null, "", false, Collections.emptySet());
    }

    public SearchResult(PaletteMainEntry group, NodeDefinitionPaletteEntry node, String tooltip, boolean localResult, Set<String> availablesModules) {
        super();
        this.group = group;
        this.node = node;
        this.tooltip = tooltip;
        this.localResult = localResult;
        this.availablesModules = availablesModules;
    }

    public PaletteMainEntry getGroup() {
        return group;
    }

    public NodeDefinitionPaletteEntry getNode() {
        return node;
    }
    
    /**
     * True whenever node is null, which includes EMPTY.
     */
    public boolean isEmptyResult() {
        if (node == null) {
            return true;
        }
        return false;
    }

    /**
     * These four getters dereference group or node, so any instance other than EMPTY needs both to
     * be non-null before they are called.
     */
    public Image getMainIcon() {
        return group.getIcon();
    }

    public Optional<Image> getDetailIcon() {
        return Optional.ofNullable(node.getIcon());
    }
    
    public String getMainText() {
        return getGroup().getDisplayName();
    }

    public String getDetailText() {
        return getNode().getDisplayName();
    }
    
    public String getTooltip() {
        return tooltip;
    }

    public boolean isLocalResult() {
        return localResult;
    }
    
    public Set<String> getAvailableModules() {
        return this.availablesModules;
    }

    public void addAvailableModule(Set<String> moduleVersions) {
        this.availablesModules.addAll(moduleVersions);
    }

}
