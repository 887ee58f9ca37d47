/*
 * Defines how one sash of a splitter is painted. Each handler owns a single mapping indicator
 * style and builds paint listeners from it. Subclasses decide the sash background, whether mapping
 * indicators are painted and which connector provider supplies tree items. The default listener
 * paints the sash in the style's own colors.
 */
package org.mule.tooling.ui.splitter;

import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Sash;
import org.mule.tooling.dfl.ui.css.IMappingIndicatorStyle;
import org.mule.tooling.dfl.ui.css.MappingIndicatorStyle;
import org.mule.tooling.dfl.ui.graphical.providers.IConnectorProvider;
import org.mule.tooling.ui.splitter.handlers.AbstractSashPaintListener;

public abstract class SashHandler {

    private IMappingIndicatorStyle style = new MappingIndicatorStyle();
    /**
     * Starts true. This base class never reads it; subclasses store the flag here and hand it to
     * the listeners they create.
     */
    protected boolean paintSashes = true;

    public abstract void paintBackground(Sash sash);

    public abstract void setPaintSashes(boolean paintSashes);

    public abstract void setConnectorProvider(IConnectorProvider provider);

    public PaintListener createPaintListener(Splitter splitter, Sash sash) {
        // The listener is returned without being kept, so this default path never passes a
        // connector provider or paint flag to it afterwards.
        return new DefaultPaintListener(splitter, sash, getStyle());
    }

    /**
     * Paints the left strip in the style's color and the right strip in its background color. It
     * places context bands from x 4 to x 7, over the right strip, which also starts at x 4.
     */
    public static class DefaultPaintListener extends AbstractSashPaintListener {

        public DefaultPaintListener(Splitter splitter, Sash sash, IMappingIndicatorStyle style) {
            super(splitter, sash, style);
        }

        @Override
        public Color getLeftColor() {
            return getStyle().getColor();
        }

        @Override
        public Color getRightColor() {
            return getStyle().getBackgroundColor();
        }

        @Override
        public int getInitialCoordX() {
            return 4;
        }

        @Override
        public int getFinalCoordX() {
            return getInitialCoordX() + 3;
        }
    }

    public IMappingIndicatorStyle getStyle() {
        return style;
    }

}
