/*
 * Lays out a compartment's children vertically, stretched to the compartment's width, and makes
 * its height at least the height hint it is given. Severity changes are ignored, it reports no
 * label, and visitors reach it through visitCompartment.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.mule.tooling.model.messageflow.Compartment;

public class CompartmentFigure extends EntityFigure<Compartment> {

    public CompartmentFigure(Compartment compartment) {
        super(compartment);

        ToolbarLayout layout = new ToolbarLayout(false);
        layout.setSpacing(5);
        layout.setStretchMinorAxis(true);
        setLayoutManager(layout);
        applyStyle();
    }

    /**
     * Builds the same stretched vertical layout as the first constructor, but without the 5 px
     * spacing between children.
     */
    public CompartmentFigure(Compartment containerChild, boolean rollback) {
        super(containerChild);

        ToolbarLayout toolbarLayout = new ToolbarLayout(false);
        //Expand the contents to fit the width of the container
        toolbarLayout.setStretchMinorAxis(true);
        setLayoutManager(toolbarLayout);
        applyStyle();
    }

    @Override
    public Dimension getPreferredSize(int wHint, int hHint) {
        Dimension pref = super.getPreferredSize(wHint, hHint);
        // Height becomes the larger of the hint and the preferred height; for example, hint 200
        // and preferred 120 give 200, while a hint of -1 leaves the preferred height.
        return new Dimension(pref.width, Math.max(hHint, pref.height));
    }

    @Override
    protected void severityChanged() {

    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    @Override
    public void accept(EntityFigureVisitor visitor) {
        visitor.visitCompartment(this);
    }

}
