/*
 * Lets CSS themes color Splitter widgets by passing seven color properties through to the style of
 * each SashHandler the splitter holds. Each property is an anonymous SimplePropertyHandler bound
 * to Splitter and one property name, and the constructor gives all seven to the base class.
 * Writing converts the CSS value to a color and sets it on every sash style. Reading converts the
 * first sash's color back to CSS text, so it matches all sashes only while they share one value,
 * as they do after a write. A splitter with no sashes reads as null and ignores writes.
 */
package org.mule.tooling.dfl.ui.css;

import java.util.Iterator;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.splitter.SashHandler;
import org.mule.tooling.ui.splitter.Splitter;
import org.w3c.dom.css.CSSValue;

public class SplitterCSSPropertyHandler extends AbstractDataWeaveCSSPropertyHandler {

    public SplitterCSSPropertyHandler() {
        // These seven handlers each claim a different property name, so no two of them compete for
        // the same CSS property.
        super(color(), borderColor(), backgroundColor(), mappingIndicatorColor(), mappingSelectedIndicatorColor(), mappingHoverIndicatorColor(), mappingIndicatorBackgroundColor());
    }

    /**
     * Binds the dw-mapping-pending-indicator-color property to the pending-indicator color of each
     * sash style; unlike the other factories, its declared return type is the wider
     * PropertyHandler.
     */
    private static PropertyHandler mappingIndicatorBackgroundColor() {
        return new SimplePropertyHandler(Splitter.class, "dw-mapping-pending-indicator-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                // Only the first sash in the map's iteration order is read, so if sashes held
                // different colors, only that one's value would be reported.
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getMappingPendingIndicatorColor(), engine);
                }
                // With no sashes there is no color to report, so the property reads as null.
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                // The CSS value is converted again for each sash, so with three sashes
                // cssValueToColor runs three times; with none, nothing changes.
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setMappingPendingIndicatorColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Uses the same read-first, write-all pattern for the hover indicator color under
     * dw-mapping-hover-indicator-color.
     */
    private static SimplePropertyHandler mappingHoverIndicatorColor() {
        return new SimplePropertyHandler(Splitter.class, "dw-mapping-hover-indicator-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getMappingHoverIndicatorColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    // Setting the color on every sash, not just the first, keeps the first-sash
                    // read in step with all the others.
                    sashHandler.getStyle().setMappingHoverIndicatorColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Uses the same pattern for the selected indicator color under
     * dw-mapping-selected-indicator-color.
     */
    private static SimplePropertyHandler mappingSelectedIndicatorColor() {
        return new SimplePropertyHandler(Splitter.class, "dw-mapping-selected-indicator-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getMappingSelectedIndicatorColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setMappingSelectedIndicatorColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Uses the same pattern for the plain mapping indicator color under
     * dw-mapping-indicator-color.
     */
    private static SimplePropertyHandler mappingIndicatorColor() {
        return new SimplePropertyHandler(Splitter.class, "dw-mapping-indicator-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getMappingIndicatorColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setMappingIndicatorColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Maps the standard background-color property onto each sash style's background color.
     */
    private static SimplePropertyHandler backgroundColor() {
        return new SimplePropertyHandler(Splitter.class, "background-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getBackgroundColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setBackgroundColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Maps the standard border-color property onto each sash style's border color.
     */
    private static SimplePropertyHandler borderColor() {
        return new SimplePropertyHandler(Splitter.class, "border-color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getBorderColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setBorderColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

    /**
     * Maps the standard color property onto each sash style's foreground color.
     */
    private static SimplePropertyHandler color() {
        return new SimplePropertyHandler(Splitter.class, "color") {

            @Override
            public String retrieve(Control widget, String property, String context, CSSEngine engine) throws Exception {
                Iterator<SashHandler> iterator = ((Splitter) widget).getHandlers().values().iterator();
                if (iterator.hasNext()) {
                    SashHandler sashHandler = iterator.next();
                    return colorToCssValue(sashHandler.getStyle().getColor(), engine);
                }
                return null;
            }

            @Override
            public void apply(Control widget, String property, CSSValue value, String context, CSSEngine engine) throws Exception {
                for (SashHandler sashHandler : ((Splitter) widget).getHandlers().values()) {
                    sashHandler.getStyle().setColor(cssValueToColor(value, engine, widget.getDisplay()));
                }
            }
        };
    }

}
