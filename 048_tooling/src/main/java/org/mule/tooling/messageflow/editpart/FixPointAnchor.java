/*
 * Computes where a connection attaches to a node figure, in absolute coordinates. If the reference
 * point lies below the owner, getLocation uses the owner's bottom centre. Otherwise it uses a
 * point 4 pixels left or right of the node's icon, at the icon's middle height scaled by the
 * active editor's zoom. getReferencePoint returns the top centre moved down by that same scaled
 * offset.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figure.NodeFigure;
import org.mule.tooling.messageflow.layout.FlowDimensionsCalculator;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class FixPointAnchor extends AbstractConnectionAnchor {

	public FixPointAnchor(IFigure owner) {
		super(owner);
	}

	@Override
	public Point getLocation(Point reference) {

		Rectangle bounds = getAbsoluteBounds(getOwner());

		// The icon-middle offset from FlowDimensionsCalculator is unscaled, so it is multiplied by
		// the zoom to match the absolute bounds.
		int distanceToIconMiddleY = zoomFactorScale(FlowDimensionsCalculator.calculateDistanceToMiddleY(getOwner()));

		// With no reference point, the anchor sits on the owner's left edge.
		if (reference == null) {

			return new Point(bounds.x, bounds.y + distanceToIconMiddleY);
		}

		// For example, with bounds y=10 and height=50, a reference at y=70 is below the bottom
		// edge (60), so the bottom centre is used.
		if (referenceisInResponse(reference, bounds)) {

			return new Point(bounds.getBottom());
		}

		Rectangle iconBounds = getNodeFigureIconBounds(bounds);
		
		// Any reference right of the owner's left edge picks the right side; one at exactly
		// bounds.x picks the left.
		if (isRightAnchor(reference, bounds)) {
			return new Point(iconBounds.x + iconBounds.width + 4, bounds.y + distanceToIconMiddleY);
		}

		return new Point(iconBounds.x - 4, bounds.y + distanceToIconMiddleY);
	}

	/**
	 * Falls back to the full owner bounds unless the owner is an active NodeFigure.
	 */
	private Rectangle getNodeFigureIconBounds(Rectangle r) {
		if (getOwner() instanceof NodeFigure) {
			NodeFigure nodeFigure = (NodeFigure) getOwner();
			if (nodeFigure.isActive()) {
				return getAbsoluteBounds(nodeFigure.getImageFigure());
			}
		}
		return r;
	}

	private boolean referenceisInResponse(Point reference, Rectangle r) {

		if (reference.y > r.y + r.height)
			return true;

		return false;
	}

	private boolean isRightAnchor(Point reference, Rectangle r) {

		if (reference.x > r.x)
			return true;

		return false;
	}

	@Override
	public Point getReferencePoint() {
		Rectangle r = getAbsoluteBounds(getOwner());

		int distanceToIconMiddleY = zoomFactorScale(FlowDimensionsCalculator.calculateDistanceToMiddleY(getOwner()));

		return new Point(r.getTop().x, r.getTop().y + distanceToIconMiddleY);
	}

	protected Rectangle getAbsoluteBounds(IFigure figure) {
		Rectangle rectangle = new Rectangle(figure.getBounds());
		figure.translateToAbsolute(rectangle);
		return rectangle;
	}

	/**
	 * With no editor on the active page, the offset is returned unscaled; otherwise 20 at zoom 1.5
	 * becomes 30.
	 */
	private static int zoomFactorScale(int distanceToIconMiddleY) {
		MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
		if (flowEditorFromActivePage != null) {

			ScrollingGraphicalViewer viewer = (ScrollingGraphicalViewer) flowEditorFromActivePage.getViewer();
			ScalableRootEditPart editPart = (ScalableRootEditPart) viewer.getRootEditPart();
			ZoomManager zoomManager = editPart.getZoomManager();

			double zoom = zoomManager.getZoom();

			distanceToIconMiddleY = (int) Math.round(distanceToIconMiddleY * zoom);
		}
		return distanceToIconMiddleY;
	}

}
