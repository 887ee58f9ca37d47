package org.mule.tooling.ui.widgets.script;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * One Color per RGB on the current display, shared by the viewers and rulers that use this
 * instance until dispose.
 */
public class SharedColors implements ISharedTextColors {

    private final Map<RGB, Color> colors = new HashMap<>();

    @Override
    public Color getColor(RGB rgb) {
        if (rgb == null) {
            return null;
        }
        return colors.computeIfAbsent(rgb, key -> new Color(Display.getCurrent(), key));
    }

    @Override
    public void dispose() {
        colors.values().forEach(Color::dispose);
        colors.clear();
    }
}
