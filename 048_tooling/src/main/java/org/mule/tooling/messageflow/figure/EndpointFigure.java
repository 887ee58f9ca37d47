/*
 * Shows an endpoint node, choosing its bottom-right overlay from the endpoint's exchange pattern.
 * The outside overlay becomes a clickable trigger button, held in a child figure that is added
 * when an image for that overlay exists and removed when none does.
 */
package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.messageflow.figuredecorator.FigureDecoratorPosition;
import org.mule.tooling.messageflow.figuredecorator.OverlayIcon;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;

public class EndpointFigure extends NodeFigure {

	private Figure triggerFigure;
	private Label triggerButton;

	public EndpointFigure(EndpointNode endpoint) {
		super(endpoint, endpoint.getType());
		// The trigger container must exist before the image update, because updateTriggerButton
		// skips adding the button while it is null.
		createTriggerFigure();
		updateImageFigure();
	}

	@Override
	protected OverlayIcon getOverlay(FigureDecoratorPosition pos) {
		// For the bottom-right position, one-way is checked first, so it wins if both patterns
		// report true; if neither does, no overlay is shown. The outside position goes straight to
		// the figure decorator instead of the parent class.
		switch (pos) {
		case BOTTOM_RIGHT:
			EndpointDecorator decorator = new EndpointDecorator(getEndpointNode());
			if (decorator.isOneWayMEP())
				return new OverlayIcon(StudioImages.OVR_COMPONENT_ONE_WAY, null);
			if (decorator.isRequestResponseMEP()) {
				return new OverlayIcon(StudioImages.OVR_COMPONENT_REQUEST_RESPONSE, null);
			}
			return null;
		case OUTSIDE:
			return getFigureDecorator().getOverlay(pos);
		default:
			return super.getOverlay(pos);
		}
	}

	@Override
	public void updateImageFigure(MessageFlowEntity entity) {
		super.updateImageFigure(entity);
		OverlayIcon overlay = getFigureDecorator().getOverlay(FigureDecoratorPosition.OUTSIDE);
		this.updateTriggerButton(overlay);

	}

	/**
	 * Adds the button only while the trigger figure is not already a child, so repeated updates
	 * never stack duplicate buttons. When no image is available, the whole trigger figure is
	 * removed.
	 */
	private void updateTriggerButton(OverlayIcon overlay) {
		ImageDescriptor imageDescriptor = this.getImageDescriptor(overlay);
		if (imageDescriptor != null) {
			if (triggerFigure != null && !getChildren().contains(triggerFigure)) {
				triggerButton = new Label(imageDescriptor.createImage());
				triggerButton.setIconAlignment(PositionConstants.RIGHT);
				triggerButton.addMouseListener(overlay.getMouseListener());
				triggerFigure.add(triggerButton);
				this.add(triggerFigure);
			}
		} else {
			if (getChildren().contains(triggerFigure)) {
				remove(triggerFigure);
			}

		}

	}

	private void createTriggerFigure() {
		triggerFigure = new Figure();
		FlowLayout layout = new FlowLayout();
		layout.setMajorAlignment(2);
		layout.setMinorAlignment(2);
		triggerFigure.setLayoutManager(layout);

	}

	public EndpointNode getEndpointNode() {
		return (EndpointNode) getEntity();
	}

	@Override
	public void accept(EntityFigureVisitor visitor) {
		visitor.visitEndpoint(this);
	}

}
