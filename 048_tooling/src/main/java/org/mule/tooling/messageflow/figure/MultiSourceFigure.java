/*
 * Draws a multi-source node as a container figure. The title strip holds a soft-wrapping label
 * that shows the scope label from the node type's module definition. Below it sits a content area
 * that receives every child added through add. The constructor places both strips with super.add,
 * because the overridden add and remove forward to the content area. The border is a 2-pixel
 * dashed line, and the preferred size never falls below 50 by 50.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.graphics.Color;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class MultiSourceFigure extends EntityFigure<MultiSourceNode> {

    /**
     * Minimum in pixels that getPreferredSize applies separately to width and height.
     */
    private static final int PREF_SIZE = 50;
    protected IMuleProject muleProject;
    private TextFlowLabel titleLabel;
    private LineBorder lineBorder;
    private Figure contentFigure;
    private Figure titleFigure;

    public MultiSourceFigure(MultiSourceNode multiSource, boolean allowEdit) {
        super(multiSource);
        ToolbarLayout tbLayout = new ToolbarLayout();
        // Stretching the minor axis makes the title and content strips as wide as the figure.
        tbLayout.setStretchMinorAxis(true);
        this.setLayoutManager(tbLayout);
        setTitleFigure(new Figure());
        getTitleFigure().setLayoutManager(new ToolbarLayout(true));
        setTitleLabel(new ParagraphTextFlowLabel());
        getTitleFigure().add(getTitleLabel());
        getTitleFigure().setOpaque(false);
        getTitleFigure().setBackgroundColor(getTitleColor());
        MarginBorder titleMargin = new MarginBorder(0, 3, 0, 3);
        getTitleFigure().setBorder(titleMargin);
        // This must be super.add: the overridden add forwards to contentFigure, which is still
        // null here and would throw. Index -1 appends, so the title comes first and the vertical
        // toolbar places it on top.
        super.add(getTitleFigure(), null, -1);
        contentFigure = new Figure();
        // A false argument makes the flow vertical, so children stack top to bottom, each
        // stretched to the content width and aligned to the top left.
        FlowLayout layout = new FlowLayout(false);
        layout.setMinorAlignment(FlowLayout.ALIGN_LEFTTOP);
        layout.setStretchMinorAxis(true);
        contentFigure.setLayoutManager(layout);
        MarginBorder margin = new MarginBorder(5);
        contentFigure.setBorder(margin);
        // Appended after the title, so the content strip sits below it.
        super.add(contentFigure, null, -1);
        // The border and label are set only after both strips exist, because updateLabel writes
        // into titleLabel.
        createBorder();
        updateLabel();
        applyStyle();
    }

    public void createBorder() {
    
        // The border is kept in a field so getLineBorder can expose the same instance that is
        // installed.
        setLineBorder(new LineBorder(getBorderColor(), 2));
        setBorder(getLineBorder());
    
    }

    protected Color getBorderColor() {
    
        return FigureColorRegistry.getDefault().get("container.border");
    
    }

    @Override
    protected Color getTitleColor() {
    
        return FigureColorRegistry.getDefault().get("container.title");
    
    }

    @Override
    protected String getDefaultTitleColorString() {
        return "container.title";
    }

    /**
     * Every figure added through this method lands in the content area below the title, never
     * beside it.
     */
    @Override
    public void add(IFigure figure, Object constraint, int index) {
        contentFigure.add(figure, constraint, index);
    }

    @Override
    public void remove(IFigure figure) {
        contentFigure.remove(figure);
    }

    /**
     * No severity representation.
     */
    @Override
    protected void severityChanged() {

    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        // Each dimension is floored separately; for example, a super result of 30x120 becomes
        // 50x120.
        Dimension pref = super.getPreferredSize(wHint, hHint);
        return new Dimension(Math.max(PREF_SIZE, pref.width), Math.max(PREF_SIZE, pref.height));
    }

    @Override
    protected void paintBorder(Graphics graphics) {
        // Draw2d 3.2.100's LineBorder keeps no line style: it draws in the one the graphics hold
        graphics.setLineStyle(Graphics.LINE_DASH);
        super.paintBorder(graphics);
    }

    protected void updateLabel() {
        IMuleModuleManager man = MuleCorePlugin.getModuleManager();
        // The cast assumes the node type's definition is a MultiSourceDefinition; any other
        // definition throws ClassCastException.
        MultiSourceDefinition def = (MultiSourceDefinition) man.getDefinition(getEntity().getType());

        getTitleLabel().setText(def.getScopeLabel());
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    /**
     * Double dispatch: the visitor's multi-source case receives this figure.
     */
    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitMultiSource(this);
    }

    public TextFlowLabel getTitleLabel() {
        return titleLabel;
    }

    private void setTitleLabel(TextFlowLabel titleLabel) {
        this.titleLabel = titleLabel;
    }

    public Figure getTitleFigure() {
        return titleFigure;
    }

    private void setTitleFigure(Figure titleFigure) {
        this.titleFigure = titleFigure;
    }

    public LineBorder getLineBorder() {
        return lineBorder;
    }

    private void setLineBorder(LineBorder lineBorder) {
        this.lineBorder = lineBorder;
    }

}
