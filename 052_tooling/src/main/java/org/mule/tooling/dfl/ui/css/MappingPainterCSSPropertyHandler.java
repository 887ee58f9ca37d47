/*
 * Exposes seventeen custom CSS properties for MappingPainter controls, covering colors, opacities
 * and line styles of mapping lines and mapping contexts in normal, selected, hover and unreachable
 * states. Each private factory returns a SimplePropertyHandler bound to MappingPainter and one
 * property name. Its apply method converts a CSSValue and writes it into the object returned by
 * getMappingGraphStyle(). Its retrieve method reads the same field back and turns it into CSS
 * text. That style object is the only state the handlers share, so a value written by apply is
 * what a later retrieve reports. Line styles go through the two private helpers at the bottom,
 * which map CSS words to SWT line-style constants.
 */
package org.mule.tooling.dfl.ui.css;

import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.dfl.ui.graphical.MappingPainter;
import org.w3c.dom.css.CSSValue;

/**
 * Suppresses Eclipse access-restriction warnings for the e4 CSS engine types used throughout the
 * class.
 */
@SuppressWarnings("restriction")
public class MappingPainterCSSPropertyHandler extends AbstractDataWeaveCSSPropertyHandler
{

    /**
     * Builds one fresh handler per property and hands them all to the base class. A property whose
     * factory is not listed here is never passed to the base class.
     */
    public MappingPainterCSSPropertyHandler()
    {
        // The grouping comments below mirror the sections of the style object; the argument list
        // is the full set of properties this class exposes.
        super(
                // mapping line properties
                mappingLineColor(),
                mappingLineOpacity(),
                mappingLineStyle(),
                // selected mapping line properties
                mappingSelectedLineColor(),
                mappingSelectedLineOpacity(),
                // hover mapping line properties
                mappingHoverLineColor(),
                mappingHoverLineOpacity(),
                // mapping context properties
                mappingContextColor(),
                mappingContextOpacity(),
                mappingContextBorderColor(),
                mappingContextBorderOpacity(),
                // mapping selected context properties
                mappingSelectedContextColor(),
                mappingSelectedContextOpacity(),
                mappingSelectedContextBorderColor(),
                mappingSelectedContextBorderOpacity(),
                // unreachable mapping line properties
                unreachableMappingLineStyle(),
                unreachableMappingLineOpacity());
    }

    // Mapping unreachable properties

    private static SimplePropertyHandler unreachableMappingLineOpacity()
    {
        // Handles "dw-unreachable-mapping-line-opacity": apply parses the CSS value as a float and
        // stores it, and retrieve formats the stored value through the engine's Double converter.
        return new SimplePropertyHandler(MappingPainter.class, "dw-unreachable-mapping-line-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                // The cast assumes the engine only calls this handler for MappingPainter controls,
                // the class passed to the constructor; any other Control type would fail here with
                // a ClassCastException.
                final MappingPainter painter = (MappingPainter) control;
                // The engine's Double converter produces the CSS text. No extra context is given,
                // so the third argument is null; the same pattern is used by every opacity
                // retrieve below.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getUnreachableMappingLineOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Writes into the shared style object, so a later retrieve on the same painter
                // returns this value.
                painter.getMappingGraphStyle()
                       .setUnreachableMappingLineOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler unreachableMappingLineStyle()
    {
        // Handles "dw-unreachable-mapping-line-style", translating between CSS words such as
        // "dashdot" and SWT line-style constants.
        return new SimplePropertyHandler(MappingPainter.class, "dw-unreachable-mapping-line-style") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Any stored constant other than the four dash/dot styles reads back as "solid",
                // because lineStyleToCSSString falls back to it.
                return lineStyleToCSSString(painter.getMappingGraphStyle()
                                                   .getUnreachableMappingLineStyle());
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Trimming and lower-casing make " Dash " and "DASH" both match "dash". An
                // unrecognised word such as "wavy" silently becomes SWT.LINE_SOLID.
                painter.getMappingGraphStyle()
                       .setUnreachableMappingLineStyle(cssStringToLineStyle(value.getCssText()
                                                                                 .trim()
                                                                                 .toLowerCase()));
            }
        };
    }

    // Mapping lines properties
    private static SimplePropertyHandler mappingLineStyle()
    {
        // Same translation as the unreachable style handler, but it targets the ordinary mapping
        // line style field.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-line-style") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // The stored value is an SWT line-style int. For example, SWT.LINE_DOT reads back
                // as "dot".
                final int mappingLineStyle = painter.getMappingGraphStyle()
                                                    .getMappingLineStyle();
                return lineStyleToCSSString(mappingLineStyle);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // The CSS text is normalised before lookup, because cssStringToLineStyle compares
                // exact lower-case words.
                painter.getMappingGraphStyle()
                       .setMappingLineStyle(cssStringToLineStyle(value.getCssText()
                                                                      .trim()
                                                                      .toLowerCase()));
            }
        };
    }

    private static SimplePropertyHandler mappingLineOpacity()
    {
        // Handles "dw-mapping-line-opacity" for ordinary mapping lines, with the same float-in,
        // Double-converter-out scheme as the other opacity handlers.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-line-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // retrieve builds the CSS text with the engine's Double converter rather than
                // String.valueOf, so the result follows the engine's formatting.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingLineOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // cssValueToFloat turns the CSS value into the float that the style setter takes.
                painter.getMappingGraphStyle()
                       .setMappingLineOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingHoverLineOpacity()
    {
        // Handles "dw-mapping-hover-line-opacity", stored separately from the normal and selected
        // line opacities.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-hover-line-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the hover opacity back and formats it with the engine's Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingHoverLineOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the hover line opacity.
                painter.getMappingGraphStyle()
                       .setMappingHoverLineOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedLineOpacity()
    {
        // Handles "dw-mapping-selected-line-opacity", the opacity kept for selected mapping lines.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-line-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Formats the stored selected-line opacity through the Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingSelectedLineOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the selected line opacity.
                painter.getMappingGraphStyle()
                       .setMappingSelectedLineOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingHoverLineColor()
    {
        // Handles "dw-mapping-hover-line-color". Colors go through colorToCssValue and
        // cssValueToColor instead of the Double converter.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-hover-line-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // colorToCssValue gets the engine so it can format the stored color as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingHoverLineColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // The control's Display is passed because an SWT Color belongs to a Display, so
                // the converted color is built for the same display as the painter.
                painter.getMappingGraphStyle()
                       .setMappingHoverLineColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedLineColor()
    {
        // Handles "dw-mapping-selected-line-color" with the same color conversion in both
        // directions.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-line-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the selected line color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingSelectedLineColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the selected
                // line color.
                painter.getMappingGraphStyle()
                       .setMappingSelectedLineColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingLineColor()
    {
        // Handles "dw-mapping-line-color", the color of ordinary mapping lines.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-line-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the ordinary line color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingLineColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the ordinary
                // line color.
                painter.getMappingGraphStyle()
                       .setMappingLineColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    // mapping context properties

    private static SimplePropertyHandler mappingContextColor()
    {
        // Handles "dw-mapping-context-color", the color of the mapping context area, as distinct
        // from its border.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-context-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the context color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingContextColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the context
                // color.
                painter.getMappingGraphStyle()
                       .setMappingContextColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingContextBorderColor()
    {
        // Handles "dw-mapping-context-border-color", stored apart from the context fill color.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-context-border-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the context border color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingContextBorderColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the context
                // border color.
                painter.getMappingGraphStyle()
                       .setMappingContextBorderColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedContextColor()
    {
        // Handles "dw-mapping-selected-context-color", used for the selected context.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-context-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the selected context color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingSelectedContextColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the selected
                // context color.
                painter.getMappingGraphStyle()
                       .setMappingSelectedContextColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedContextBorderColor()
    {
        // Handles "dw-mapping-selected-context-border-color", the border color of the selected
        // context.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-context-border-color") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Reads the selected context border color back as CSS text.
                return colorToCssValue(painter.getMappingGraphStyle()
                                              .getMappingSelectedContextBorderColor(),
                                       engine);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Converts the CSS color on the painter's Display and stores it as the selected
                // context border color.
                painter.getMappingGraphStyle()
                       .setMappingSelectedContextBorderColor(cssValueToColor(value, engine, control.getDisplay()));
            }
        };
    }

    private static SimplePropertyHandler mappingContextOpacity()
    {
        // Handles "dw-mapping-context-opacity", the opacity of the context fill.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-context-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Formats the stored context opacity through the engine's Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingContextOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the context opacity.
                painter.getMappingGraphStyle()
                       .setMappingContextOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingContextBorderOpacity()
    {
        // Handles "dw-mapping-context-border-opacity", kept separately from the fill opacity.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-context-border-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Formats the stored border opacity through the Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingContextBorderOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the context border opacity.
                painter.getMappingGraphStyle()
                       .setMappingContextBorderOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedContextOpacity()
    {
        // Handles "dw-mapping-selected-context-opacity" for the selected context fill.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-context-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Formats the stored selected context opacity through the Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingSelectedContextOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the selected context opacity.
                painter.getMappingGraphStyle()
                       .setMappingSelectedContextOpacity(cssValueToFloat(value));
            }
        };
    }

    private static SimplePropertyHandler mappingSelectedContextBorderOpacity()
    {
        // Handles "dw-mapping-selected-context-border-opacity", the last of the context opacity
        // properties.
        return new SimplePropertyHandler(MappingPainter.class, "dw-mapping-selected-context-border-opacity") {

            @Override
            public String retrieve(final Control control, final String property, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Formats the stored selected border opacity through the Double converter.
                return engine.getCSSValueConverter(Double.class)
                             .convert(painter.getMappingGraphStyle()
                                             .getMappingSelectedContextBorderOpacity(),
                                      engine, null);
            }

            @Override
            public void apply(final Control control, final String property, final CSSValue value, final String pseudo, final CSSEngine engine)
                    throws Exception
            {
                final MappingPainter painter = (MappingPainter) control;
                // Stores the parsed float as the selected context border opacity.
                painter.getMappingGraphStyle()
                       .setMappingSelectedContextBorderOpacity(cssValueToFloat(value));
            }
        };
    }

    /**
     * Maps a CSS word to an SWT line-style constant. Callers must pass trimmed, lower-case text,
     * because matching is exact.
     */
    private static int cssStringToLineStyle(final String style)
    {
        // Solid is the fallback. "solid", an unknown word, an empty string and null all return
        // SWT.LINE_SOLID, since each equals() call is made on the literal.
        int styleValue = SWT.LINE_SOLID;
        // For example, "dash" gives SWT.LINE_DASH. "dash-dot" matches nothing and therefore stays
        // SWT.LINE_SOLID.
        if ("dash".equals(style))
        {
            styleValue = SWT.LINE_DASH;
        }
        else if ("dashdot".equals(style))
        {
            styleValue = SWT.LINE_DASHDOT;
        }
        else if ("dashdotdot".equals(style))
        {
            styleValue = SWT.LINE_DASHDOTDOT;
        }
        else if ("dot".equals(style))
        {
            styleValue = SWT.LINE_DOT;
        }
        // Exactly one of the five SWT styles is returned, so the setters never receive any other
        // constant from this path.
        return styleValue;
    }

    /**
     * Inverse of cssStringToLineStyle, used by both line-style retrieve methods. The four names it
     * returns match the ones cssStringToLineStyle accepts, so apply followed by retrieve
     * round-trips those words.
     */
    private static String lineStyleToCSSString(final int unreachableMappingLineStyle)
    {
        // Only the four dash/dot constants get their own name. SWT.LINE_SOLID and any other int
        // land in default.
        switch (unreachableMappingLineStyle)
        {
            case SWT.LINE_DASH:
                return "dash";
            case SWT.LINE_DASHDOT:
                return "dashdot";
            case SWT.LINE_DASHDOTDOT:
                return "dashdotdot";
            case SWT.LINE_DOT:
                return "dot";
            default:
                // "solid" is also produced for styles that have no CSS word, so retrieve cannot
                // tell them apart from a true solid line.
                return "solid";
        }
    }

}
