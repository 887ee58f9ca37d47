/*
 * Shows a compartment lane whose layout is chosen by its flags: a toolbar layout, a vertical
 * greedy flow, or the horizontal CompartmentLaneLayout. Its preferred size never drops below
 * 70x60. It can hold the edit part it was built for, and visitors reach it through
 * visitCompartmentLane.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.gef.EditPart;
import org.mule.tooling.model.messageflow.CompartmentLane;

public class CompartmentLaneFigure extends EntityFigure<CompartmentLane> {

    private static final int PREFERRED_EMPTY_WIDTH = 70;
    private static final int PREFERRED_EMPTY_HEIGHT = 60;

    /**
     * Set only in the horizontal case; it stays null for toolbar and vertical lanes.
     */
    private CompartmentLaneLayout layout;
    private EditPart editPart;

    public CompartmentLaneFigure(CompartmentLane lane, boolean isVertical, boolean toolbar) {
        super(lane);

        // A toolbar lane returns early, so applyStyle is never called for it.
        if (toolbar) {
            setLayoutManager(new ToolbarLayout());
            return;
        }

        if (isVertical)
            setLayoutManager(new GreedyFlowLayout(false));
        else {
            this.layout = new CompartmentLaneLayout();
            setLayoutManager(layout);
        }

        applyStyle();
    }

    public CompartmentLaneFigure(CompartmentLane lane, boolean isVertical, boolean toolbar, EditPart editPart) {
        this(lane, isVertical, toolbar);
        // When the three-argument constructor is used instead, getEditPart returns null.
        this.editPart = editPart;
    }

    @Override
    protected void severityChanged() {
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension pref = super.getPreferredSize(wHint, hHint);
        // An empty lane still reports 70x60; for example, a preferred size of 200x40 becomes
        // 200x60.
        return new Dimension(Math.max(PREFERRED_EMPTY_WIDTH, pref.width), Math.max(PREFERRED_EMPTY_HEIGHT, pref.height));
    }

    public EditPart getEditPart() {
        return editPart;
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitCompartmentLane(this);
    }
}
