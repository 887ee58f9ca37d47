package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figure.CompartmentLaneLayout;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

/**
 * ChopboxAnchor wants that connections always have a straight line, the {@link AlignmentCenterpointAnchor} trades this characteristic for connections being almost always
 * horizontal with the figures. The only exception to this is going from/to left to another branch has less priority and most likely in fact that the line will bend to a corner
 * to reach its destination. Destinations in the same row are ALWAYS horizontal.
 */
public class AlignmentCenterpointAnchor extends AbstractConnectionAnchor {
    /** Creates a new anchor for the given figure, owned by its content figure when it has one. */
    public AlignmentCenterpointAnchor(IFigure figure) {
        super(figure);
        if (figure instanceof IHasContentFigure) {
            setOwner(((IHasContentFigure) figure).getContentFigure());
        }
    }

    /**
     * @see ConnectionAnchor#getLocation(Point)
     */
    @Override
    public Point getLocation(Point reference) {
        Rectangle ownerBounds = getOwner().getBounds();
        // SINGLETON is shared draw2d scratch space, so every return below builds a new Point
        // instead of handing out r.
        Rectangle r = Rectangle.SINGLETON;
        r.setBounds(ownerBounds);
        getOwner().translateToAbsolute(r);

        int ownerAlignmentCenter = retrieveOwnerAlignmentCenter();

        if (reference != null) {
            // When the owner's parent uses CompartmentLaneLayout and the reference is at or below
            // the owner's bottom, the connection meets the bottom center.
            if (getOwner().getParent().getLayoutManager() instanceof CompartmentLaneLayout && reference.y >= r.y + r.height) {
                //We want to align the diagram to the bottom of the figure
                return r.getBottom();
            }
            // A reference to the right of the owner's left edge attaches to the right edge.
            // Otherwise it attaches to the left edge shifted out by the left inset.
            if (reference.x > r.x) {
                return new Point(r.x + r.width, r.y + ownerAlignmentCenter);
            } else {
                return new Point(r.x - getOwner().getInsets().left, r.y + ownerAlignmentCenter);
            }
        } else {
            //'r' is a singleton, so a new point is returned
            return new Point(r.x, r.y + ownerAlignmentCenter);
        }
    }

    private int retrieveOwnerAlignmentCenter() {
        int alignmentCenter = 0;
        if (getOwner().getLayoutManager() instanceof CompartmentLaneLayout) {
            CompartmentLaneLayout compartmentLaneLayout = (CompartmentLaneLayout) getOwner().getLayoutManager();
            // The center is in unzoomed owner coordinates, while r is absolute, so it is scaled by
            // the zoom below.
            int yOffset = compartmentLaneLayout.getFlowDimensions().getRequestMiddle();

            int topInset = getOwner().getInsets().top;
            if (yOffset == 0) {
                //if flowdimensions have not sized the middle of the compartment lane
                //we default to the middle of the vertical space.
                int height = getOwner().getPreferredSize().height;
                // For example, preferred height 80 and top inset 10 give yOffset 30, so the center
                // is 40, or 60 at zoom 1.5.
                yOffset = (height / 2) - topInset;
            }
            alignmentCenter = yOffset + topInset;

        } else {
            alignmentCenter = 0;
        }

        MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
        // Without an active flow editor the center stays unscaled.
        if (flowEditorFromActivePage != null) {
            ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) flowEditorFromActivePage.getViewer();
            ScalableRootEditPart editPart = (ScalableRootEditPart) viewer.getRootEditPart();
            ZoomManager zoomManager = editPart.getZoomManager();
            double zoom = zoomManager.getZoom();
            alignmentCenter = (int) Math.round(zoom * alignmentCenter);
        }
        return alignmentCenter;
    }

    /**
     * @see ConnectionAnchor#getReferencePoint()
     * @return the reference point
     */
    @Override
    public Point getReferencePoint() {
        Rectangle ownerBounds = getOwner().getBounds();
        Rectangle r = Rectangle.SINGLETON;
        r.setBounds(ownerBounds);
        getOwner().translateToAbsolute(r);
        int ownerAlignmentCenter = retrieveOwnerAlignmentCenter();
        // A zero center, including an owner without CompartmentLaneLayout, falls back to the
        // geometric center.
        if (ownerAlignmentCenter != 0) {
            return new Point(r.x + (r.width / 2), r.y + ownerAlignmentCenter);
        } else {
            //'r' is a singleton, so a copy of its center is returned
            return new Point(r.getCenter());
        }
    }
}
