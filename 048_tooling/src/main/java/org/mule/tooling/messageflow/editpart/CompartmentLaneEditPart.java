/*
 * Provides the edit part for one lane of a compartment. It shows the lane's entries in order and
 * joins each consecutive pair with a request-flow connector. The child model list is cached, and
 * it is rebuilt on demand after flushModel clears it. When the lane reports an "entities" change,
 * it rebuilds its children, reloads the parent compartment and has the grandparent regenerate
 * connections. Creation and move requests always target the lane itself, and its layout policy
 * depends on whether the lane's decorator is editable.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.ChangeBoundsRequest;
import org.eclipse.gef.requests.CreateRequest;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figure.CompartmentLaneFigure;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.ConnectorType;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class CompartmentLaneEditPart extends EntityEditPart<CompartmentLane> implements NodeEditPart {

	// need to cache what mapping has been made to EntityEditPart so that the Connections can be changed to point to them
	// initialized when getModelChildren() is first called
	private List<EntityDecorator<?>> children;

	/**
	 * Both flags are fixed at construction and only handed to the figure or read through the
	 * getters.
	 */
	private boolean isVertical;
	private boolean isToolbar;

    public CompartmentLaneEditPart(CompartmentLaneDecorator<CompartmentLane> decorator, boolean isVertical, boolean isToolbar) {
		super(decorator);
		this.isVertical = isVertical;
		this.isToolbar = isToolbar;
	}

	@Override
    protected IFigure createFigure() {
        return new CompartmentLaneFigure(getEntity(), isVertical, isToolbar, this);
    }

    @Override
    protected void createEditPolicies() {
    	super.createEditPolicies();
    	// Installed after the superclass policies, so it replaces anything the superclass put
    	// under the layout role.
    	installLaneEditPolicy();
    }

    protected void installLaneEditPolicy() {
    	CompartmentLaneDecorator<?> lane = getEntityDecorator();
    	// Editable lanes get the lane layout policy that builds create and move commands; other
    	// lanes get a different policy in that role.
    	if (lane.isEditable()) {
    		installEditPolicy(EditPolicy.LAYOUT_ROLE, new CompartmentLaneLayoutEditPolicy());
    	}
    	else {
    		installEditPolicy(EditPolicy.LAYOUT_ROLE, new SelectOnlyEditPolicy());
    	}
    }

    @Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		if ("entities".equals(arg)) {
			// The cache must be cleared first so that refreshChildren, through getModelChildren,
			// rebuilds the list from the lane's current entries.
			flushModel();
			refreshChildren();
			EditPart parent = getParent();
			// Only a lane nested directly in a compartment propagates the change. The compartment
			// rebuilds its lane models, then the compartment's own parent, cast to EntityEditPart,
			// regenerates its connections.
			if (parent instanceof CompartmentEditPart) {
				CompartmentEditPart compEditPart = (CompartmentEditPart)parent;
				compEditPart.reload();
				EntityEditPart<?> compositeEditPart = (EntityEditPart<?>) parent.getParent();
				compositeEditPart.updateConnections();
			}
		}
	}

	@Override
	protected List getModelChildren() {
		// Built lazily and kept until flushModel sets it back to null.
		if (children == null) {
			children = createChildren();
		}
		return children;
	}

	@Override
	public void refreshChildren() {
		super.refreshChildren();
		// path selection/routing may have changed, regenerate connection models of the children so they can be redrawn
		for (EntityEditPart<?> entity: (List<EntityEditPart<?>>) getChildren()) {
			entity.updateConnections();
		}
	}

	protected void flushModel() {
		children = null;
	}

	protected List<EntityDecorator<?>> createChildren() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		// connect up the children, with the inbound connection entity/connector relationship moved into the EntityDecorators managed by the EditParts
		EntityDecorator<?> last = null;
		// An entry that already has an edit part reuses that part's decorator, so the part keeps
		// its model. Any other entry is wrapped in a fresh decorator.
		for (IMessageFlowEntity embedded : getEntity().getCompartmentLaneEntries()) {
			// An UnknownNode whose getDescription() is true is skipped entirely, so the entries on
			// either side of it get connected directly to each other.
			if((embedded instanceof UnknownNode) && ((UnknownNode) embedded).getDescription())
				continue;
			EntityEditPart<?> entityEditPart = MessageFlowEditor.findEditPartInRegistry(getViewer(),embedded);
			EntityDecorator<?> decorator;
			if (entityEditPart != null) {
				decorator = (EntityDecorator<?>)entityEditPart.getEntityDecorator();
				// Both connector lists are emptied before new connectors are added, so connectors
				// from an earlier build do not survive.
				decorator.getInbound().clear();
				decorator.getOutbound().clear();
			} else {
				decorator = MessageFlowFactory.getWrappedEntity(embedded);
			}
			model.add(decorator);
			// no connection in front of the first entry
			if (last != null) {
				// For entries A, B and C this creates A to B and B to C; A gets no incoming
				// connector from this lane.
				MessageFlowFactory.createConnector(last, decorator, ConnectorType.REQUEST_FLOW);
			}
			last = decorator;
		}
		return model;
	}

	public IMessageFlowEntity getFirstEntityInLane() {
		IMessageFlowEntity firstEntity = null;
		List<IMessageFlowEntity> entities = getEntity().getCompartmentLaneEntries();
		// Returns null for an empty lane. It reads the raw entries, so an UnknownNode that
		// createChildren skips can still be returned here.
		if (!entities.isEmpty()) {
			firstEntity = entities.get(0);
		}
		return firstEntity;
	}

	@Override
    public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
        // All four methods return a new alignment anchor on the lane figure, whether they are
        // called for a connection or for a request.
        return new AlignmentCenterpointAnchor(getFigure());
    }

	@Override
    public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new AlignmentCenterpointAnchor(getFigure());
    }

	@Override
    public ConnectionAnchor getSourceConnectionAnchor(Request r) {
		return new AlignmentCenterpointAnchor(getFigure());
    }

	@Override
    public ConnectionAnchor getTargetConnectionAnchor(Request r) {
        return new AlignmentCenterpointAnchor(getFigure());
    }

	@Override
    public EditPart getTargetEditPart(Request request) {
    	// Create and move requests are claimed by the lane rather than passed to the superclass,
    	// so its layout policy decides drops anywhere in the lane.
    	if (request instanceof CreateRequest) {
    		return this;
    	}
        if (request instanceof ChangeBoundsRequest) {
            return this;
        }
        return super.getTargetEditPart(request);
    }

	@Override
	public CompartmentLaneDecorator<CompartmentLane> getEntityDecorator() {
		return (CompartmentLaneDecorator<CompartmentLane>)super.getEntityDecorator();
	}

	public boolean isVertical() {
		return isVertical;
	}

	public boolean isToolbar() {
		return isToolbar;
	}

}
