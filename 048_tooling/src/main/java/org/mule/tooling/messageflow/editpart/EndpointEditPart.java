/*
 * Shows an endpoint node either as a plain EndpointFigure or, when request-response handling
 * applies, as a RequestResponseFigure wrapping it, and sends each connection to the matching part
 * of that figure. The isRequestResponse flag is computed before the figure is built and again on
 * activation, and getEndpointFigure casts the figure according to that flag. A change of exchange
 * pattern notifies the parent decorator and asks the active editor to refresh. Property edits run
 * as commands on the viewer's command stack, so they can be undone.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.Observable;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.CommandStack;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.events.FigureCreatedEvent;
import org.mule.tooling.messageflow.events.RefreshRequestedEvent;
import org.mule.tooling.messageflow.figure.EndpointFigure;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.figure.NodeFigure;
import org.mule.tooling.messageflow.figure.RequestResponseFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EndpointDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.path.MulePath;

public class EndpointEditPart extends EntityEditPart<EndpointNode> implements NodeEditPart {

    /**
     * True only for an inbound endpoint with a request-response exchange pattern whose parent lane
     * shows responses.
     */
    private boolean isRequestResponse;

    public EndpointEditPart(EndpointDecorator decorator) {
        super((EntityDecorator) decorator);
    }

    @Override
    public void activate() {
        super.activate();
        // Recomputes the flag on activation from the current pattern, direction and parent lane.
        updateResponseHandling();
    }

    @Override
    public void update(Observable o, Object arg) {
        super.update(o, arg);
    	// A new exchange pattern can change whether a response side is shown, so the parent
    	// decorator fires "inbound.endpoint" and a RefreshRequestedEvent for the active page's
    	// editor goes on the event bus.
    	if("exchangePattern".equals(arg)){
			getParentDecorator().fireEvent("inbound.endpoint");		
			MessageFlowEditor flowEditorFromActivePage = MessageFlowUtils.getFlowEditorFromActivePage();
			MuleCorePlugin.getEventBus().fireEvent(new RefreshRequestedEvent(flowEditorFromActivePage));
    	}
    }

    public void updateResponseHandling() {
        // For example, an inbound request-response endpoint in a lane whose isShowResponse is
        // false yields false, and so does any outbound endpoint.
        boolean isRequestResponse = getDecorator().isRequestResponseMEP() && isInboundEndpoint() && isParentShowsResponse();
        this.isRequestResponse = isRequestResponse;
    }

    private boolean isInboundEndpoint() {
        EndpointNode endpoint = (EndpointNode) getEntity();
        if(endpoint.getDirection() == EndpointDirection.INBOUND){
            return true;
        }
        return false;
    }

    @Override
    protected IFigure createFigure() {
        updateResponseHandling();
        EndpointFigure figure = new EndpointFigure(getEntity());
        // In both branches the event carries the inner EndpointFigure, not the wrapper, along with
        // the entity's path in the configuration.
        if(isRequestResponse) {
            RequestResponseFigure requestResponseFigure = new RequestResponseFigure(getEntity(), figure);
            fireFigureCreatedEvent(figure);
            return requestResponseFigure;
        }
        fireFigureCreatedEvent(figure);
        return figure;
    }

    private void fireFigureCreatedEvent(EntityFigure<?> figure) {
        MulePath entityPath = getMuleConfiguration().getPathFor(getEntity());
        MuleCorePlugin.getEventBus().fireEvent(new FigureCreatedEvent(figure, entityPath));
    }

    /**
     * Wraps the change from properties to after in an UpdatePropertiesCommand for the active
     * editor's project and runs it on this viewer's command stack.
     */
    public void update(IReadOnlyPropertyCollection properties, PropertyCollection after) {
        UpdatePropertiesCommand<EndpointNode> command = new UpdatePropertiesCommand<>(MessageFlowUtils.getFlowEditorFromActivePage().getMuleProject(), null, getEntityDecorator(), properties, after);
        CommandStack stack = getViewer().getEditDomain().getCommandStack();
        stack.execute(command);
    }

    @Override
    public void updateFigure() {
        // For the wrapped figure only the request side's name and description are refreshed; other
        // figure types go straight to the base update.
        if(getFigure() instanceof NodeFigure){
            NodeFigure figure = (NodeFigure) getFigure();
            figure.updateName();
            figure.updateDescription();
        } else if(getFigure() instanceof RequestResponseFigure){
            NodeFigure figure = ((RequestResponseFigure) getFigure()).getRequestFigure();
            figure.updateName();
            figure.updateDescription();
        }
        super.updateFigure();
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        return new FixPointAnchor(getEndpointFigure(connection));
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
        return new FixPointAnchor(getEndpointFigure(connection));
    }

    @Override
    public ConnectionAnchor getSourceConnectionAnchor(Request request) {
        return null;
    }

    @Override
    public ConnectionAnchor getTargetConnectionAnchor(Request request) {
        return null;
    }

    protected IFigure getEndpointFigure(ConnectionEditPart connEdit) {
        // A null connection counts as a request flow; with the wrapper shown, a REQUEST_FLOW
        // connector anchors on the request figure and any other type on the response figure.
        ConnectorType type = connEdit != null ? ((ConnectorEditPart) (Object) connEdit).getConnector().getType() : ConnectorType.REQUEST_FLOW;
        if(isRequestResponse){
            RequestResponseFigure requestResponseFigure = (RequestResponseFigure) getFigure();
            if(type == ConnectorType.REQUEST_FLOW) {
                return requestResponseFigure.getRequestFigure();
            } else {
                return requestResponseFigure.getResponseFigure();
            }
        }
        return getFigure();
    }

    protected EndpointDecorator getDecorator(){
        return (EndpointDecorator) (Object) getEntityDecorator();
    }

    protected EntityDecorator<?> getParentDecorator() {
        return (EntityDecorator<?>) getParent().getModel();
    }

    protected boolean isParentShowsResponse() {
        // An endpoint whose parent is not a lane decorator never shows a response side.
        if(getParent().getModel() instanceof CompartmentLaneDecorator){
            CompartmentLaneDecorator<?> compartmentLaneDecorator = (CompartmentLaneDecorator<?>) getParent().getModel();
            return compartmentLaneDecorator.isShowResponse();
        }
        return false;
    }

    @Override
    public void deactivate() {
        // Only a plain NodeFigure gets its own deactivate call before the base deactivation.
        if(getFigure() instanceof NodeFigure) {
            NodeFigure figure = (NodeFigure) getFigure();
            figure.deactivate();
        }
        super.deactivate();
    }
}
