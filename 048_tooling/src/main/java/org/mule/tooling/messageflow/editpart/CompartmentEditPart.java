package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.figure.CompartmentFigure;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

/**
 * Compartment edit part whose children are the decorators of the compartment's lanes. It cannot be
 * selected.
 */
public class CompartmentEditPart extends EntityEditPart<Compartment> {

	// need to cache what mapping has been made to EntityEditPart so that the Connections can be changed to point to them
	// initialized when getModelChildren() is first called
	private List<EntityDecorator<?>> displayModel;

	public CompartmentEditPart(EntityDecorator<Compartment> decorator) {
		super(decorator);
	}

	@Override
	protected IFigure createFigure() {
		// Builds the cached lane list if it is missing. getModelChildren keeps returning this list
		// until flushModel clears it.
		if (displayModel == null)  {
			displayModel = buildDisplayModel();
		}
		IFigure compartmentFigure = new CompartmentFigure(getEntity());
		return compartmentFigure;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// Only a "lanes" change rebuilds the children. Other notifications go to the superclass
		// alone.
		if ("lanes".equals(arg)) {
			reload();
		}
	}

	public void reload() {
		// The cache must be cleared first, or refreshChildren would be handed the stale list by
		// getModelChildren.
		flushModel();
		refreshChildren();
	}

	@Override
	public void refreshVisuals() {
		// Every visual refresh also rebuilds the lane children.
		reload();
	}

	@Override
	protected List getModelChildren() {
		if (displayModel == null) {
			displayModel = buildDisplayModel();
		}
		return displayModel;
	}

	protected void flushModel() {
		displayModel = null;
	}

	/**
	 * the children models are regenerated every time updates happen but we need to preserve
	 * any underlying associated EditParts for the EntityModel. We do not set the relationship
	 * model here as when they have their EditParts created they will create their relationships.
	 *
	 * @return List of created children models
	 */
	protected List<EntityDecorator<?>> buildDisplayModel() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		for (CompartmentLane lane : getEntity().getLanes()) {
			// Null when no edit part is registered for the lane yet. A fresh decorator is then
			// made for it.
			CompartmentLaneEditPart laneEditPart = getLaneEditPart(lane);
			CompartmentLaneDecorator<?> laneDecorator = getLaneDecorator(laneEditPart, lane);
			model.add(laneDecorator);
		}
		return model;
	}

	protected CompartmentLaneEditPart getLaneEditPart(CompartmentLane lane) {
		CompartmentLaneEditPart laneEditPart = (CompartmentLaneEditPart)MessageFlowEditor.findEditPartInRegistry(getViewer(), lane);
		return laneEditPart;
	}

	protected CompartmentLaneDecorator<?> getLaneDecorator(CompartmentLaneEditPart laneEditPart, CompartmentLane lane) {
		CompartmentDecorator compartment = getEntityDecorator();
		CompartmentLaneDecorator<?> laneDecorator;
		if (laneEditPart != null) {
			laneDecorator = laneEditPart.getEntityDecorator();
			// zap any pre-existing relationship model as these will likely become stale when the connections are rebuilt elsewhere
			laneDecorator.getInbound().clear();
		}
		else {
			// A new lane decorator takes the compartment's editable flag.
			laneDecorator = new CompartmentLaneDecorator(lane, compartment.isEditable());
		}
		return laneDecorator;
	}

	public CompartmentDecorator getEntityDecorator() {
		return (CompartmentDecorator)super.getEntityDecorator();
	}

    public static boolean isFromRouter(EditPart editPart) {
    	// FIXME - instanceof is not a good test - need role here
        boolean isRouterEditPart = editPart.getParent() instanceof RouterEditPart;
        return isRouterEditPart;
    }

}
