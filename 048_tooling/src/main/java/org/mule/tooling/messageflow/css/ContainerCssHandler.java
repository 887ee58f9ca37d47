/*
 * Applies theme CSS properties to message-flow figures. applyCSSProperty unwraps the figure from
 * an IFigureElement and dispatches on its runtime type to one private style method. That method
 * matches the property name case-insensitively against the constants and accepts only primitive
 * CSS values. It turns them into colors through ThemeUtils, or into ints through Integer.parseInt,
 * and writes them to the figure or one of its borders. Returning true reports the property as
 * handled; false leaves it to other handlers. Values are never read back, because
 * retrieveCSSProperty returns null.
 */
package org.mule.tooling.messageflow.css;

import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.dom.properties.ICSSPropertyHandler;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.gef.handles.MoveHandle;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.messageflow.editpart.MuleSelectionBorder;
import org.mule.tooling.messageflow.editpart.RouteFigure;
import org.mule.tooling.messageflow.figure.ConnectorFigure;
import org.mule.tooling.messageflow.figure.ContainerFigure;
import org.mule.tooling.messageflow.figure.SplitterFigure;
import org.mule.tooling.messageflow.figure.SplitterPatternFigure;
import org.mule.tooling.messageflow.figure.TextFlowLabel;
import org.mule.tooling.model.messageflow.decorator.Connector;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.w3c.dom.css.CSSValue;

public class ContainerCssHandler
    implements ICSSPropertyHandler
{

    /**
     * Names are compared with equalsIgnoreCase, so theme files may use any letter case. The
     * selection-* names go to MoveHandle borders, the splitter-* names to splitter figures and the
     * connector-* names to ConnectorFigure. title-font-color serves both TextFlowLabel and
     * ContainerFigure.
     */
    private static final String SELECTION_BACKGROUND_ALPHA = "selection-background-alpha";
    private static final String SELECTION_BORDER_ARC_HEIGHT = "selection-border-arc-height";
    private static final String SELECTION_BORDER_ARC_WIDTH = "selection-border-arc-width";
    private static final String SELECTION_BORDER_WIDTH = "selection-border-width";
    private static final String SELECTION_BACKGROUND_COLOR = "selection-background-color";
    private static final String TITLE_COLOR = "title-color";
    private static final String TITLE_FONT_COLOR = "title-font-color";
    private static final String CONTAINER_BORDER = "container-border-color";
    private static final String DEFAULT_LANE_COLOR = "default-lane-color";
    private static final String SPLITTER_PATTERN_BORDER = "splitter-pattern-border-color";
    private static final String SPLITTER_PATTERN_BACKGROUND = "splitter-pattern-background-color";
    private static final String SPLITTER_BORDER = "splitter-border-color";
    private static final String CONNECTOR_FIGURE_COLOR = "connector-color";
    private static final String CONNECTOR_FIGURE_RESPONSE_COLOR = "connector-response-color";
    private static final String SELECTION_BORDER = "selection-border-color";
    private static final String CONTAINER_TOP_BORDER = "container-top-border-color";


    @Override
    public boolean applyCSSProperty( Object element, String property, CSSValue value, String pseudo, CSSEngine engine )
        throws Exception
    {
        // Elements that do not wrap a figure, and figures of any type not listed below, fall
        // through and return false.
        if ( element instanceof IFigureElement )
        {
            IFigure figure = ( (IFigureElement) element ).getNativeWidget();
            // The first matching instanceof branch wins, so a figure that matches several of these
            // types is styled only by the earliest one.
            if ( figure instanceof TextFlowLabel )
            {
                return styleTextFlowLabel( figure, property, value, engine );
            }
            else if ( figure instanceof ContainerFigure )
            {
                return styleContainerFigure( figure, property, value, engine );
    
            }
            else if ( figure instanceof SplitterPatternFigure )
            {
                return styleSplitterPatternFigure( figure, property, value, engine );
    
            }
            else if ( figure instanceof SplitterFigure )
            {
                return styleSplitterFigure( figure, property, value, engine );
    
            }
            else if ( figure instanceof ConnectorFigure )
            {
                return styleConnectorFigure( figure, property, value, engine );
    
            }
            else if ( figure instanceof RouteFigure )
            {
                return styleRouteFigure( figure, property, value, engine );
    
            }
            else if ( figure instanceof MoveHandle )
            {
                return styleMoveHandle( figure, property, value, engine );
            }
        }
        return false;
    }

    /**
     * Assumes the handle's border is a MuleSelectionBorder; any other border makes the cast throw
     * ClassCastException before a property is checked.
     */
    private boolean styleMoveHandle( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        MoveHandle moveHandle = (MoveHandle) figure;
        MuleSelectionBorder selectionBorder = (MuleSelectionBorder) moveHandle.getBorder();
        // Every branch also requires a primitive value, so a value list such as two
        // space-separated values skips all branches and returns false.
        if ( SELECTION_BORDER.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            selectionBorder.setSelectionColor( newColor );
            return true;
        }
        else if ( SELECTION_BACKGROUND_COLOR.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            selectionBorder.setBackgroundColor( newColor );
            return true;
        }
        else if ( SELECTION_BORDER_WIDTH.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            // The raw CSS text is parsed as a plain integer: text "2" gives 2, while text like
            // "2px" makes parseInt throw NumberFormatException, which propagates out of
            // applyCSSProperty.
            int borderWidth = Integer.parseInt( value.getCssText() );
            selectionBorder.setBorderWidth( borderWidth );
            return true;
        }
        else if ( SELECTION_BORDER_ARC_WIDTH.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            int arcWidth = Integer.parseInt( value.getCssText() );
            selectionBorder.setArcWidth( arcWidth );
            return true;
        }
        else if ( SELECTION_BORDER_ARC_HEIGHT.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            int arcHeight = Integer.parseInt( value.getCssText() );
            selectionBorder.setArcHeight( arcHeight );
            return true;
        }
        else if ( SELECTION_BACKGROUND_ALPHA.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            // No range check is done here; text "128" is passed on to setAlpha as 128.
            int alpha = Integer.parseInt( value.getCssText() );
            selectionBorder.setAlpha( alpha );
            return true;
        }
        return false;
    }

    private boolean styleRouteFigure( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        RouteFigure routeFigure = (RouteFigure) figure;
        if ( DEFAULT_LANE_COLOR.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            // A route without a line border is left unchanged.
            if (routeFigure.getLineBorder() != null) {
        		routeFigure.getLineBorder().setBorderColor( newColor );
            }        	
        }

        return false;
    }

    /**
     * The model connector's type decides which property applies. connector-color affects only
     * REQUEST_FLOW connectors and connector-response-color affects every other type, so each
     * connector reacts to just one of the two. For example, a response connector given
     * connector-color returns false and keeps its current color.
     */
    private boolean styleConnectorFigure( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        ConnectorFigure connectorFigure = (ConnectorFigure) figure;
        Connector modelConnector = connectorFigure.getConnector();
        if ( CONNECTOR_FIGURE_COLOR.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
            && modelConnector.getType() == ConnectorType.REQUEST_FLOW )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            connectorFigure.setForegroundColor( newColor );
            return true;
        }
        else if ( CONNECTOR_FIGURE_RESPONSE_COLOR.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
            && modelConnector.getType() != ConnectorType.REQUEST_FLOW )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            connectorFigure.setForegroundColor( newColor );
            return true;
        }
        return false;
    }

    private boolean styleSplitterFigure( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        SplitterFigure splitterFigure = (SplitterFigure) figure;
        if ( SPLITTER_BORDER.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            // Only the line border's color changes; the figure's own foreground and background are
            // not touched.
            splitterFigure.getLineBorder().setColor( newColor );
            return true;
        }
        return false;
    }

    /**
     * The border property colors the separate splitter border object, while the background
     * property colors the figure itself.
     */
    private boolean styleSplitterPatternFigure( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        SplitterPatternFigure splitterPatternFigure = (SplitterPatternFigure) figure;
        if ( SPLITTER_PATTERN_BORDER.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            splitterPatternFigure.getSplitterBorder().setColor( newColor );
            return true;
        }
        else if ( SPLITTER_PATTERN_BACKGROUND.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            splitterPatternFigure.setBackgroundColor( newColor );
            return true;
        }
        return false;
    }

    private boolean styleTextFlowLabel( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        TextFlowLabel textFlowLabelFigure = (TextFlowLabel) figure;
        if ( TITLE_FONT_COLOR.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            // The color goes to the inner text flow rather than to the label figure, since the
            // text flow draws the text.
            textFlowLabelFigure.getTextFlow().setForegroundColor( newColor );
            return true;
        }
        return false;
    }

    /**
     * Handles four properties. container-border-color sets the whole line border color and also
     * records it with setStyleableBorderColor. container-top-border-color changes only the line
     * border's top edge. title-font-color colors the title label, and title-color fills the title
     * figure's background. Whichever of the two border properties is applied last decides the top
     * edge's color.
     */
    private boolean styleContainerFigure( IFigure figure, String property, CSSValue value, CSSEngine engine )
        throws Exception
    {
        ContainerFigure containerFigure = (ContainerFigure) figure;
        if ( TITLE_FONT_COLOR.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            containerFigure.getTitleLabel().setForegroundColor( newColor );
            return true;
        }
        else if ( CONTAINER_BORDER.equalsIgnoreCase( property )
            && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            containerFigure.getLineBorder().setColor( newColor );
            containerFigure.setStyleableBorderColor( newColor );
            return true;
        }
        else if ( TITLE_COLOR.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            containerFigure.getTitleFigure().setBackgroundColor( newColor );
            return true;
        }
        else if ( CONTAINER_TOP_BORDER.equalsIgnoreCase( property ) && value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE )
        {
            Color newColor = ThemeUtils.cssValueToColor( value, engine );
            containerFigure.getLineBorder().setTopBorderColor( newColor );
            return true;
        }
        return false;
    }

    /**
     * Returns null for every element and property, so the engine cannot read current styling back
     * from figures.
     */
    @Override
    public String retrieveCSSProperty( Object element, String property, String pseudo, CSSEngine engine )
        throws Exception
    {
        return null;
    }
}
