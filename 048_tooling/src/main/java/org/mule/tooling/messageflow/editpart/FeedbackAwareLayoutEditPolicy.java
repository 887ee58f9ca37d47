/*
 * Ordered layout policy base that shows drop feedback as the icon of the item being created or
 * moved. getFeedbackIndicator builds one ImageFigure on the scaled feedback layer and caches it in
 * feedbackFigure. It uses the palette definition's icon for create requests, the dragged node's
 * icon for moves, and the workbench delete icon when neither is available.
 * showLayoutTargetFeedback places the figure, and eraseLayoutTargetFeedback removes it and clears
 * the cache. Subclasses supply the top margin and may override hooks such as
 * cannotBeMovedToTheBeginning and canShowLayoutFeedback.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.editpolicies.OrderedLayoutEditPolicy;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.gef.requests.DropRequest;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.icons.ImagesManager;
import org.mule.tooling.messageflow.figure.CompartmentLaneLayout;
import org.mule.tooling.messageflow.layout.FlowDimensions;
import org.mule.tooling.messageflow.layout.FlowInputLayout;
import org.mule.tooling.messageflow.layout.FlowProcessLayout;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.module.NodeDefinition;

@SuppressWarnings("restriction")
public abstract class FeedbackAwareLayoutEditPolicy extends OrderedLayoutEditPolicy {

	/**
	 * The feedback figure currently added to the feedback layer, or null when none is shown.
	 */
	protected IFigure feedbackFigure;
	

	protected int getFeedbackIndexFor(Request request) {
		return 0;
	}

	protected Rectangle getAbsoluteBounds(GraphicalEditPart entity) {
		// Copied first so that translating to absolute coordinates does not change the figure's
		// own bounds.
		Rectangle bounds = entity.getFigure().getBounds().getCopy();
		entity.getFigure().translateToAbsolute(bounds);
		return bounds;
	}

	protected Point getLocationFromRequest(Request request) {
		return ((DropRequest) request).getLocation().getCopy();
	}

	protected boolean canShowLayoutFeedback(Request request) {
		return true;
	}

	/** Zoom level of the host's root edit part, or 1.0 when it is not scalable. */
	protected double getZoom() {
		if (getHost().getRoot() instanceof ScalableRootEditPart)
			return ((ScalableRootEditPart) getHost().getRoot()).getZoomManager().getZoom();
		return 1.0;
	}

	@Override
	protected void showLayoutTargetFeedback(Request request) {
		if (!canShowLayoutFeedback(request)) {
			return;
		}
		double zoom = getZoom();
		Figure editPartFigure;

		// Hosts that expose a content figure get feedback centered on that inner figure instead of
		// on the whole host.
		if (getHostFigure() instanceof IHasContentFigure) {
			IFigure contentFigure = ((IHasContentFigure) getHostFigure()).getContentFigure();
			editPartFigure = (Figure)contentFigure;
		}
		else { 
			editPartFigure = (Figure)getHostFigure();
		}
		
		Rectangle rectangle = MessageFlowUtils.getFlowEditorScrollOffset();
		IFigure feedback = getFeedbackIndicator(request);
		Dimension fbSize = feedback.getPreferredSize();
		Rectangle editPartBounds = editPartFigure.getBounds();
		// Centers the feedback on the figure. Example: bounds x=10, width=200 and feedback width
		// 16 give x = 100 + 10 - 8 = 102.
		int x = editPartBounds.width / 2 + editPartBounds.x - fbSize.width / 2;
		int y = editPartBounds.y + editPartBounds.height / 2 - fbSize.height / 2;
		// middleY is scaled by the zoom because it is compared with the request location plus the
		// editor's scroll offset.
		double middleY = (editPartBounds.y + editPartBounds.height / 2) * zoom;
		LayoutManager layoutManager = editPartFigure.getLayoutManager();
		// Input and lane layouts always show the feedback centered. Layout managers not handled
		// below leave the feedback's bounds unset here.
		if (layoutManager instanceof FlowInputLayout || layoutManager instanceof CompartmentLaneLayout) {
			feedback.setBounds(new Rectangle(x, y, fbSize.width, fbSize.height));
		}else {
			if (layoutManager instanceof FlowProcessLayout) {
				FlowProcessLayout layout = (FlowProcessLayout) layoutManager;
				FlowDimensions flowDimensions = layout.getFlowDimensions();
				// A flow process without a response section has one row, so the feedback is
				// centered.
				if (flowDimensions.getResponseHeight() == 0) {
					feedback.setBounds(new Rectangle(x, y, fbSize.width, fbSize.height));
				}
				else {
					// With a response section, a pointer below the middle puts the feedback in the
					// lower quarter and otherwise in the upper quarter. Example: y=0, height=200
					// and feedback height 16 give 142 below and 42 above.
					if (this.getLocationFromRequest(request).y + rectangle.y > middleY) {
						y = editPartBounds.y + editPartBounds.height * 3 / 4 - fbSize.height / 2;
						feedback.setBounds(new Rectangle(x, y, fbSize.width, fbSize.height));
					}
					else {
						y = editPartBounds.y + editPartBounds.height / 4 - fbSize.height / 2;
						feedback.setBounds(new Rectangle(x, y, fbSize.width, fbSize.height));
					}
					
				}
			}
		}
	}
	
	protected IFigure getFeedbackLayer(){
		// The scaled layer makes the feedback zoom together with the diagram.
		return this.getLayer(ScalableFreeformRootEditPart.SCALED_FEEDBACK_LAYER);
	}

	public IFigure getFeedbackIndicator(Request request) {
		Image feedbackImage = null;
		// For ordinary move requests the old figure is erased, so the cache is empty and the icon
		// is rebuilt on every call.
		this.removePreExistingFeedbackFigure(request);
		// Create requests reuse the cached figure until eraseLayoutTargetFeedback clears it.
		if (feedbackFigure == null) {			
				if (request instanceof CreateRequest) {
					Object template = ((CreateRequest) request).getNewObject();
					if (template instanceof NodeDefinition) {
						NodeDefinition nodeDef = (NodeDefinition) template;
						feedbackImage = nodeDef.getIconImage();
					}
				}
				else {
					feedbackImage = getFeedbackOfMovementRequest(request);
				}
				if (feedbackImage != null ) {
					feedbackFigure = new ImageFigure(feedbackImage);
				}else {
					feedbackFigure = new ImageFigure(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
				}
				addFeedback(feedbackFigure);
		}
		// When a move to the beginning is refused, any shown feedback is replaced with the delete
		// icon.
		if (request instanceof ChangeBoundsRequest) {
			if (cannotBeMovedToTheBeginning((ChangeBoundsRequest)request)) {
				if (this.getFeedbackLayer().getChildren().contains(feedbackFigure)) {
					eraseLayoutTargetFeedback(request);
				}
				feedbackFigure = new ImageFigure(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_DELETE));
				addFeedback(feedbackFigure);
			}
		}
		
		return feedbackFigure;
	}
	
	protected boolean cannotBeMovedToTheBeginning(ChangeBoundsRequest request){
		// Default false, so moves never show the delete icon unless a subclass overrides this.
		return false;
	}
	
	private void removePreExistingFeedbackFigure(Request request) {
		if (request instanceof ChangeBoundsRequest && !cannotBeMovedToTheBeginning((ChangeBoundsRequest)request)) {
			if (this.getFeedbackLayer().getChildren().contains(feedbackFigure)) {
				eraseLayoutTargetFeedback(request);
			}
		}
	}
	
	protected abstract int getTopMarginSize();
	
	public Image getFeedbackOfMovementRequest(Request request){
		// Only the first dragged part decides the icon. Comment nodes get the palette comment
		// image and UnknownNode entities get the unknown image. An empty selection, a part that is
		// not an entity edit part, or a node without a type gives null.
		if (request instanceof ChangeBoundsRequest) {
			if (((ChangeBoundsRequest) request).getEditParts().size() == 0){
				return null;
			}
			Object template = ((ChangeBoundsRequest) request).getEditParts().get(0);
			if (template instanceof EntityEditPart<?>) {
				EntityEditPart<?> node = (EntityEditPart<?>) template;
				Object entityDefinition = ((EntityDecorator<?>)node.getModel()).getEntity();
				if (entityDefinition instanceof MessageFlowNode) {
					MessageFlowNode messageFlowNode = (MessageFlowNode) entityDefinition;
					if (messageFlowNode.getType() != null) {
						if (ModelUtils.isComment(messageFlowNode)) {
							return ImagesManager.getInstance().getPaletteComment();
						}
						
						NodeDefinition nodeDef = messageFlowNode.getDefinition();

							
						return nodeDef.getIconImage();
					}
				}
				else if (entityDefinition instanceof UnknownNode) {
					return ImagesManager.getInstance().getPaletteUnknown();
					
				}
			}
		}
		
		return null;
	}

	@Override
	protected void eraseLayoutTargetFeedback(Request request) {
		// The null check makes repeated erase calls harmless.
		if (feedbackFigure != null) {
			removeFeedback(feedbackFigure);
			feedbackFigure = null;
		}
	}

}
