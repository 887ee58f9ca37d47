/*
 * Draws a placeholder box with a title label above a content area, all inside a dashed two-pixel
 * border. The constructor stacks a title figure and a content figure with a vertical toolbar
 * layout. It adds both through super.add because this class overrides add and remove to send every
 * later child into the content figure. updateLabel sets the title from the module definition of
 * the entity's type, and getPreferredSize keeps the box at least 100 pixels in each direction.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.ElementPlaceholder;
import org.mule.tooling.model.module.ElementPlaceholderDefinition;

public class ElementPlaceholderFigure extends EntityFigure<ElementPlaceholder>
{

    /**
     * Each instance creates its own colors with a null device; the title bar and the border take
     * them in the constructor.
     */
    private Color BORDER_COLOR = new Color(null, 96, 128, 192);
    private Color TITLE_BAR_COLOR = new Color(null, 140, 192, 224);

    private static final int PREF_SIZE = 100;

    protected IMuleProject muleProject;
    protected Label titleLabel;
    private Figure contentFigure;


    public ElementPlaceholderFigure(ElementPlaceholder elementPlaceholder)
    {
        super(elementPlaceholder);

        ToolbarLayout tbLayout = new ToolbarLayout();
        tbLayout.setStretchMinorAxis(true);
        tbLayout.setSpacing(2);
        setLayoutManager(tbLayout);

        Figure titleFigure = new Figure();
        titleFigure.setLayoutManager(new ToolbarLayout(true));
        titleLabel = new Label();
        titleFigure.add(titleLabel);
        titleFigure.setOpaque(true);
        titleFigure.setBackgroundColor(TITLE_BAR_COLOR);
        MarginBorder titleMargin = new MarginBorder(0, 3, 0, 3);
        titleFigure.setBorder(titleMargin);
        // super.add is required here: this class's add would send the figure to contentFigure,
        // which is still null at this point.
        super.add(titleFigure, null, -1);

        // Content figure that holds the children added to this figure
        contentFigure = new Figure();
        // Use flow layout...
        FlowLayout layout = new FlowLayout(true);
        layout.setMinorAlignment(FlowLayout.ALIGN_CENTER);
        layout.setStretchMinorAxis(true);
        // ...with center alignment
        contentFigure.setLayoutManager(layout);
        // The 17-pixel left margin indents the children away from the border, with no margin at
        // the bottom or right.
        MarginBorder margin = new MarginBorder(5, 17, 0, 0);
        contentFigure.setBorder(margin);

        super.add(contentFigure, null, -1);

        LineBorder line = new LineBorder(BORDER_COLOR, 2);
        setBorder(line);

        updateLabel();
    }


    /**
     * Children go into the content area, so the constraint and index count within contentFigure
     * and the title bar stays first.
     */
    public void add(IFigure figure, Object constraint, int index)
    {
        contentFigure.add(figure, constraint, index);
    }


    public void remove(IFigure figure)
    {
        contentFigure.remove(figure);
    }


    @Override
    protected void severityChanged()
    {
        // NOOP
    }


    @Override
    public Dimension getPreferredSize(int wHint, int hHint)
    {
        // Takes the layout's preferred size and raises each side to at least 100, so a width of 60
        // and a height of 140 become 100 by 140.
        Dimension pref = super.getPreferredSize(wHint, hHint);
        return new Dimension(Math.max(100, pref.width), Math.max(100, pref.height));
    }


    @Override
    protected void paintBorder(Graphics graphics) {
        // Draw2d 3.2.100's LineBorder keeps no line style: it draws in the one the graphics hold
        graphics.setLineStyle(Graphics.LINE_DASH);
        super.paintBorder(graphics);
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    protected void updateLabel()
    {
        IMuleModuleManager man = MuleCorePlugin.getModuleManager();
        // The definition for the entity's type must be an ElementPlaceholderDefinition, or this
        // cast throws ClassCastException.
        ElementPlaceholderDefinition def = (ElementPlaceholderDefinition) (Object) man.getDefinition(this.getEntity().getType());
        titleLabel.setText(def.isAllowsInbound() ? "inbound-endpoint" : "outbound-enpoint");
    }

}
