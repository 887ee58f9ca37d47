/*
 * Shows a Flow entity in the diagram as a FlowFigure whose children are one lane decorator per
 * lane of the flow. The child list is built lazily and cached in displayModel. Whenever the lanes
 * change, the code calls flushModel and then refreshChildren: on a "lanes" notification, on reload
 * and after a property edit. Create requests are sent to the first lane edit part. An open
 * request, or the figure's edit callback, opens a properties dialog and applies the result through
 * the command stack, so the change can be undone.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.requests.CreateRequest;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.ActualFlowPropertiesDialog;
import org.mule.tooling.messageflow.figure.FlowFigure;
import org.mule.tooling.messageflow.figure.IEditableFigureListener;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Flow;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageFlowDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.module.EndpointDefinition;

public class FlowEditPart extends EntityEditPart<Flow> implements IEditableFigureListener {

	/**
	 * Cached child model; null means it is stale and getModelChildren rebuilds it on the next
	 * call.
	 */
	private List<EntityDecorator<?>> displayModel;
	ExceptionStrategyEditPart exceptionStrategy;
	private IMuleProject project;
	private RootEditPart root;
	public IMuleProject getProject() {
		return project;
	}
	
	/**
	 * The decorator reaches the superclass as a raw EntityDecorator, and getTargetEditPart later
	 * casts getModel() back to MessageFlowDecorator, so the model must be of that type.
	 */
	public FlowEditPart(MessageFlowDecorator decorator,IMuleProject project) {
		super((EntityDecorator) decorator);
		this.project=project;
	}
	public void deactivate(){
		// The figure is deactivated before the part itself; the cast assumes the figure made by
		// createFigure.
		FlowFigure figure= (FlowFigure)getFigure();
		figure.deactivate();
		super.deactivate();
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		List children= getChildren();
		// Only create requests on a flow that already has children are redirected. Other requests,
		// and flows with no children, use the default lookup. Example: dropping a new element on a
		// flow whose first child is a lane edit part makes that lane the target, so the lane's
		// policies handle the creation.
		if (request instanceof CreateRequest && children.size()>0){
			CreateRequest r=(CreateRequest)request;
			Object newObject = r.getNewObject();
			Object child= children.get(0);
			if (child instanceof CompartmentLaneEditPart){
				if (newObject instanceof EndpointDefinition){
					EndpointDefinition endpoint = (EndpointDefinition)newObject;
					Flow flow = (Flow) ((MessageFlowDecorator)getModel()).getEntity();
					// A sub-flow turns away endpoints without outbound support: such a request
					// falls back to default targeting instead of reaching the lane.
					if (flow.isSubFlow() && !endpoint.isSupportsOutbound()){
						return super.getTargetEditPart(request);
					}
				}
				return (EditPart) child;
			}
		}
		return super.getTargetEditPart(request);
	}

	@Override
	protected IFigure createFigure() {
		FlowFigure flowFigure= new FlowFigure(getEntity(),this);
		// Registering this part as listener routes the figure's edit callbacks to editRequested.
		flowFigure.addEditableFigureListener(this);
		return flowFigure;
	}

	public boolean isSelectable() {
		return true;
	}

	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// Only the "lanes" notification makes the cached children stale; every other argument is
		// left to the superclass.
		if ("lanes".equals(arg)) {
			flushModel();
			refreshChildren();
		}
	}
	public void reload(){
		flushModel();
		refreshChildren();
	}
	/**
	 * Reuses the cached list until flushModel clears it, so repeated GEF refreshes see the same
	 * decorator instances; a rebuild creates new decorators and therefore new child edit parts.
	 */
	protected List getModelChildren() {
		if (displayModel == null) {
			displayModel = buildDisplayModel();
		}
		return displayModel;
	}

	protected void flushModel() {
		displayModel = null;
	}

	protected List<EntityDecorator<?>> buildDisplayModel() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		// One decorator per lane, in lane order; a flow with no lanes yields an empty list.
		for (CompartmentLane lane : getEntity().getLanes()) {
			CompartmentLaneDecorator decorator = new CompartmentLaneDecorator(lane, true);
			model.add(decorator);
		}
		return model;
	}

	@Override
	public void performRequest(Request req) {
		// The open request shows the dialog and is then still passed on to the superclass.
		if (req.getType().equals(RequestConstants.REQ_OPEN)) {
			editRequested();
		}
		super.performRequest(req);
	}

	@Override
	public void editRequested() {
		Shell shell = getRoot().getViewer().getControl().getShell();
		Flow entity = getEntity();
		ActualFlowPropertiesDialog dialog = new ActualFlowPropertiesDialog(shell,getMuleProject(), entity);
		// Cancel leaves the model untouched. On OK the change runs as a command so it can be
		// undone, and then the label and lane children are refreshed.
		if (dialog.open() == Window.OK) {
			PropertyCollectionMap updatedProperties = dialog.getUpdatedProperties();
			PropertyCollection updated = updatedProperties.asPropertyCollection();
			UpdatePropertiesCommand<Flow> command = new UpdatePropertiesCommand<Flow>(null, getEntityDecorator(), getEntity().getProperties(), updated);
			CommandStack stack = getViewer().getEditDomain().getCommandStack();
			stack.execute(command);
			updateFigure();
		}
	}
	protected void updateFigure(){
		FlowFigure figure= (FlowFigure)getFigure();
		figure.updateLabel();
		flushModel();
		refreshChildren();
	}
	protected IMuleProject getMuleProject() {
		// Assumes the viewer's contents part is a MuleConfigurationEditPart; any other contents
		// make the cast throw.
		return ((MuleConfigurationEditPart) getRoot().getContents()).getMuleProject();
	}
	@Override
	public RootEditPart getRoot() {
		// The root is looked up once and cached in the field.
		if (root!=null) return root;
		root= super.getRoot();
		return root;
	}

}
