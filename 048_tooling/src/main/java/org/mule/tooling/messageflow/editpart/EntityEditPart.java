/*
 * Base GEF edit part for one diagram entity, whose model is an EntityDecorator wrapping the entity
 * itself. activate registers two observers and deactivate removes them. The part observes the
 * decorator for "inbound"/"outbound" notifications and refreshes its connections. An inner
 * observer watches the entity for name or property changes and queues a figure image update on the
 * display thread. applyErrors pushes validation errors down the edit part tree, giving each figure
 * its highest error severity. Subclasses must create the figure, because createFigure returns null
 * here and several methods cast the figure to EntityFigure.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.draw2d.ChopboxAnchor;
import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.tools.DragEditPartsTracker;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.figure.CollapsableNestedContainerFigure;
import org.mule.tooling.messageflow.figure.EntityFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Event;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.ui.MuleImages;

public abstract class EntityEditPart<T extends MessageFlowEntity> extends AbstractGraphicalEditPart implements Observer, NodeEditPart {
	
	/**
	 * Last list passed to setErrors. It is null until setErrors is first called.
	 */
	private List<MessageFlowEntityError> errors;
	/**
	 * While true, both model connection getters return empty lists, so a refresh removes the
	 * connection edit parts.
	 */
	private boolean connectionsHidden;
	
	/**
	 * Observer on the wrapped entity. It is separate from this part's own Observer role, which is
	 * registered on the decorator.
	 */
	private PropertyChangedObserver propertyChangedObserver;
	
	public EntityEditPart(EntityDecorator<T> entity) {
		setModel(entity);
	}
	
	@Override
	public EditPart getTargetEditPart(Request request) {
		// Move and resize requests are handed to the parent, whose layout policy handles
		// repositioning within the container.
		if (request instanceof ChangeBoundsRequest) {
			return getParent();
		}
		return super.getTargetEditPart(request);
	}
	
	public List<MessageFlowEntityError> getErrors() {
		return errors;
	}
	
	public void setErrors(List<MessageFlowEntityError> errors) {
		// The figure gets the new list and its highest severity, but it is repainted only when the
		// severity changed. Example: severities {1, 2} give 2, and a figure already at 2 is not
		// repainted.
		this.errors = errors;
		int max = this.computeMaxSeverity();
		int currentSeverity = getEntityFigure().getSeverity();
		this.getEntityFigure().setSeverity(max);
		this.getEntityFigure().setErrors(errors);
		if (max != currentSeverity) {
			this.getEntityFigure().repaint();
		}
	}
	
	/**
	 * Returns -1 for an empty list, which is how "no errors" reaches the figure. Example:
	 * severities {0, 2, 1} give 2.
	 */
	protected int computeMaxSeverity() {
		int max = -1;
		for (MessageFlowEntityError error : errors) {
			if (error.getSeverity() > max) {
				max = error.getSeverity();
			}
		}
		return max;
	}

	@Override
	public void activate() {
		super.activate();
		this.getEntityDecorator().addObserver(this);
		// Guard so at most one PropertyChangedObserver is created per edit part.
		if (propertyChangedObserver == null) {
			propertyChangedObserver = new PropertyChangedObserver();
			this.getEntity().addObserver(propertyChangedObserver);
		}
	}
	
	@Override
	public void deactivate() {
		if (propertyChangedObserver != null){
			getEntity().deleteObserver(propertyChangedObserver);
		}
		this.getEntityDecorator().deleteObserver(this);
		// Announces disposal of this part's figure before GEF tears the part down.
		MessageFlowUtils.fireDisposedIFigureEvent(Arrays.asList(new IFigure[] { getFigure() }));
		super.deactivate();
	}
	
	@Override
	protected List getModelSourceConnections() {
		if (connectionsHidden)
			return Collections.emptyList();
		return getEntityDecorator().getOutbound();
	}

	@Override
	public final void performRequest(Request req) {
		// Every request first passes through the read-access handler. The method is final, so
		// subclasses cannot skip that step.
		RequestHandlerManager.getDefault().handleReadAccessRequest(this, req);
		super.performRequest(req);
	}
	
	public void updateFigure(){
		IFigure entityFigure  = getFigure();
		if (entityFigure instanceof EntityFigure<?>) {
			((EntityFigure<?>)entityFigure).updateImageFigure();
		}
	}
	
	@Override
	protected IFigure createFigure() {
		// Subclasses override this to supply the actual figure.
		return null;
	}

	@Override
	public void showTargetFeedback(Request request) {
		RequestHandlerManager.getDefault().handleReadAccessRequest(this, request);
		super.showTargetFeedback(request);
	}
	
	@Override
	public boolean understandsRequest(Request req) {
		return super.understandsRequest(req);
	}

	@Override
	protected List getModelTargetConnections() {
		if (connectionsHidden)
			return Collections.emptyList();
		return getEntityDecorator().getInbound();
	}

	@Override
	public void update(Observable o, Object arg) {
		// The decorator's notification argument names which side changed. Any other argument is
		// ignored.
		if ("inbound".equals(arg))
			refreshTargetConnections();
		else if ("outbound".equals(arg))
			refreshSourceConnections();
	}

	public void updateConnections() {
		refreshTargetConnections();
		refreshSourceConnections();
	}

	@SuppressWarnings("unchecked")
	public EntityDecorator<T> getEntityDecorator() {
		return (EntityDecorator<T>) getModel();
	}
	
	public T getEntity() {
		// Unchecked cast of the wrapped entity to T.
		return (T) getEntityDecorator().getEntity();
	}
	
	@SuppressWarnings("rawtypes")
	public EntityFigure<?> getEntityFigure() {
		return (EntityFigure) getFigure();
	}
	
	public void hideConnections() {
		connectionsHidden = true;
		// refresh re-reads the connection lists, so the flag takes effect at once.
		refresh();
	}
	
	public void showConnections() {
		connectionsHidden = false;
		refresh();
	}
	
	public void showCollapsed() {
		EditPart parent = this.getParent();
		// Walks every ancestor up to the root. It expands collapsed ICollapsibleEditPart ancestors
		// and force-expands the collapsable figure of other NestedContainerEditPart ancestors, so
		// this part becomes visible.
		while (parent != null) {
			if (parent instanceof ICollapsibleEditPart && ((ICollapsibleEditPart)parent).isCollapsed()) {
				((ICollapsibleEditPart)parent).expand();
			}
			else if (parent instanceof NestedContainerEditPart) {
				IFigure parentFigure = ((NestedContainerEditPart)parent).getFigure();
				if (parentFigure instanceof CollapsableNestedContainerFigure) {
					((CollapsableNestedContainerFigure)parentFigure).forceExpand();
				}
			}
			parent = parent.getParent();
		}
	}

	public MuleConfiguration getMuleConfiguration() {
		EditPart parent = this.getParent();
		// Stops at the nearest MuleConfigurationEditPart ancestor. When there is none, the method
		// returns null.
		while (parent != null && !(parent instanceof MuleConfigurationEditPart)) {
			parent = parent.getParent();
		}
		if (parent instanceof MuleConfigurationEditPart) {
			return ((MuleConfigurationEditPart) parent).getEntity();
		}
		return null;
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new EntityDeleteEditPolicy());
		// Direct edit is installed only for MessageFlowNode entities, because
		// EntityDirectEditPolicy casts the model to MessageFlowNode.
		if (getEntity() instanceof MessageFlowNode) {
			installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new EntityDirectEditPolicy());
		}
		
	}
	
	@Override
	public DragTracker getDragTracker(Request request) {
		DragEditPartsTracker tracker = new DragEditPartsTracker(this);
		tracker.setDisabledCursor(MuleImages.DISABLED_CURSOR);
		return tracker;
	}
	
	public void applyErrors(Map<EntityEditPart<?>, List<MessageFlowEntityError>> errorsMap) {
		// The shared map is mutated: this part's entry is consumed and removed. A part without an
		// entry gets an empty list, which clears stale markers. Example: a map with entries for A
		// and its child B leaves both entries removed after A.applyErrors.
		if (errorsMap.containsKey(this)) {
			this.setErrors(errorsMap.get(this));
			errorsMap.remove(this);
		}
		else {
			this.setErrors(Collections.EMPTY_LIST);
		}
		List<EditPart> editParts = getErrorMarkersParticipants();
		// Recursion reaches only participants that are EntityEditParts.
		for (EditPart part : editParts) {
			if (part instanceof EntityEditPart<?>) {
				((EntityEditPart<?>) part).applyErrors(errorsMap);
			}
		}
	}
	
	protected List<EditPart> getErrorMarkersParticipants() {
		// Default participants are the GEF children. Subclasses can widen or narrow the set.
		return (List<EditPart>) getChildren();
	}
	
	private final class PropertyChangedObserver implements Observer {

		@Override
		public void update(Observable o, Object arg) {
			boolean shouldUpdate = false;
			
			// Event arguments count only when their type is "properties" or "name" and their
			// source is this part's entity. Events from other entities are ignored.
			if (arg instanceof Event) { 
				Event event = (Event) arg;
				String eventType = event.getEventType();
				
				boolean isEventType = eventType.equals("properties") || 
						eventType.equals("name");
				
				if (isEventType){
					boolean isEventSource = event.getSource() == getEntity();
					shouldUpdate = isEventSource;
				}
			}
			else {
				// Plain notifications carry the name of the changed aspect
				System.out.println("PropertyChangedObserver: arg is " +  arg.getClass());
				shouldUpdate = arg.equals("name") || arg.equals("properties");
			}
			if (shouldUpdate){
				// The figure update is queued on the workbench display thread with asyncExec
				// instead of running inside the notification.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						updateFigure();
					}
				});
			}
		}

	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(
			ConnectionEditPart connection) {
		// ChopboxAnchor attaches the connection end at the edge of the figure's bounding box,
		// along the line toward the other end. All four anchor methods use it.
		return new ChopboxAnchor(getFigure());
	}
	
	@Override
	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
	
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(
			ConnectionEditPart connection) {
		return new ChopboxAnchor(getFigure());
	}
	
	@Override
	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ChopboxAnchor(getFigure());
	}
	
	public IMuleProject getMuleProject(){
		// The root's contents must be a MuleConfigurationEditPart, otherwise the cast throws
		// ClassCastException.
		return ((MuleConfigurationEditPart)this.getRoot().getContents()).getMuleProject();
	}
	
	@Override
	public void refreshSourceConnections() {
		// The override only widens visibility to public so callers outside the class hierarchy,
		// such as the update method's callers, can refresh connections.
		super.refreshSourceConnections();
	}
	
	@Override
	public void refreshTargetConnections() {
		super.refreshTargetConnections();
	}
}
