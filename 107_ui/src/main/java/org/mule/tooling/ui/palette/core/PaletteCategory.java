/*
 * Plain holder for one palette category: its id, display name, the entries listed under it and an
 * optional tooltip.
 */
package org.mule.tooling.ui.palette.core;

import java.util.List;

public class PaletteCategory {
    private final String id;
    private final String displayName;
    private final List<PaletteEntry> entries;
    private final String tooltip;

    public PaletteCategory(String id, String displayName, List<PaletteEntry> entries, String tooltip) {
        this.id = id;
        this.displayName = displayName;
        // Keeps the caller's list itself, so later changes to that list show through getEntries.
        this.entries = entries;
        this.tooltip = tooltip;
    }

    /**
     * Leaves the tooltip null.
     */
    public PaletteCategory(String id, String displayName, List<PaletteEntry> entries) {
        this(id, displayName, entries, null);
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public List<PaletteEntry> getEntries() {
        return entries;
    }

    public String getTooltip() {
        return tooltip;
    }
}
