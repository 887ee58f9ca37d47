package org.mule.tooling.dfl.ui.highlighting;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Color Registry using UI colors for the DFL text editor.
 * It is filled with the default colors defined in {@link DFLColors}.
 *
 */
public enum DFLColorRegistry {
    /**
     * Defaults are filled in once, when INSTANCE is first used, and the same JFace registry serves
     * every editor.
     */
    INSTANCE;

    private final ColorRegistry colorRegistry= new ColorRegistry();

    private DFLColorRegistry() {
        for (DFLColors color : DFLColors.values()) {
            putInColorRegistry(color.getId(), color.getColor());
        }
    }

    /**
     * The returned Color belongs to the JFace registry, so callers must not dispose it.
     */
    public Color get(final String symbolicName) {
        return colorRegistry.get(symbolicName);
    }
    
    public RGB getRGB(final String symbolicName) {
        return colorRegistry.getRGB(symbolicName);
    }

    /**
     * Stores the color in the ColorRegistry unless a color for
     * that symbolic name already exists.
     * @param symbolicName
     * @param color
     */
    private void putInColorRegistry(final String symbolicName, final RGB color) {
        // The registry starts empty, so if two DFLColors share an id, the first constant's color
        // wins.
        if (!colorRegistry.hasValueFor(symbolicName)) {
            colorRegistry.put(symbolicName, color);
        }
    }
}
