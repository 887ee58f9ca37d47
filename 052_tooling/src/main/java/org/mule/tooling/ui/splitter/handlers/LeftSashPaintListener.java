/*
 * Paint listener for the left sash. Both strips are white, so only the border line, the bands and
 * the dots stand out.
 */
package org.mule.tooling.ui.splitter.handlers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Sash;
import org.mule.tooling.dfl.ui.css.IMappingIndicatorStyle;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.ui.splitter.Splitter;

public class LeftSashPaintListener extends AbstractSashPaintListener {

    public LeftSashPaintListener(Splitter splitter, Sash sash, IMappingIndicatorStyle style) {
        super(splitter, sash, style);
    }

    @Override
    public Color getLeftColor() {
        return WeaveUIConstants.WHITE;
    }

    @Override
    public Color getRightColor() {
        return WeaveUIConstants.WHITE;
    }

    @Override
    public int getInitialCoordX() {
        // Bands run from x 4 to x 7, starting where the right strip starts.
        return 4;
    }

    @Override
    public int getFinalCoordX() {
        return getInitialCoordX() + 3;
    }

}
