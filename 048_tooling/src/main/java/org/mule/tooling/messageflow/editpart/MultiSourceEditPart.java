/*
 * Displays a multi-source node and keeps its children in step with it. The figure is built from
 * the node's module definition, and each of the node's compartment lane entries is wrapped as a
 * decorator to form the child model list. A layout policy installed on this part handles creation
 * and drops. Model notifications drive updates: a "multiSourceNodes" change discards the cached
 * child list and rebuilds the children, while "inbound.endpoint" is passed on to the parent
 * decorator.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.figure.MultiSourceFigure;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MultiSourceDecorator;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.module.MultiSourceDefinition;

public class MultiSourceEditPart extends EntityEditPart<MultiSourceNode> {

	/**
	 * Cached child model list; null means getModelChildren rebuilds it from the node's lane
	 * entries on its next call.
	 */
	private List<EntityDecorator<?>> displayModel;

	public MultiSourceEditPart(MultiSourceDecorator decorator) {
		super(decorator);
	}

	@Override
	protected IFigure createFigure() {
		IMuleModuleManager man = MuleCorePlugin.getModuleManager();
		// The cast assumes the module manager returns a MultiSourceDefinition for this node's
		// type; its editable flag is passed to the figure.
		MultiSourceDefinition msdef = (MultiSourceDefinition) man
				.getDefinition(getEntity().getType());
		MultiSourceFigure msFigure = new MultiSourceFigure(this.getEntity(),
				msdef.isPropertiesEditable());
		return msFigure;
	}

	@Override
	protected void createEditPolicies() {
		super.createEditPolicies();
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new MultiSourceEditPolicy());
	}

	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// Flushing before refreshChildren matters: otherwise getModelChildren would return the
		// stale cached list and the children would not change.
		if ("multiSourceNodes".equals(arg)) {
			flushModel();
			refreshChildren();
		}
		if ("inbound.endpoint".equals(arg)) {
			// The parent is told of the endpoint change through its own decorator, so parts
			// observing the parent also see it.
			getParentDecorator().fireEvent("inbound.endpoint");
		}
	}

	protected EntityDecorator<?> getParentDecorator() {
		// Assumes the parent edit part's model is an EntityDecorator.
		return (EntityDecorator<?>) getParent().getModel();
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

	protected List<EntityDecorator<?>> buildDisplayModel() {
		List<EntityDecorator<?>> model = new ArrayList<EntityDecorator<?>>();
		for (IMessageFlowEntity embedded : getEntity()
				.getCompartmentLaneEntries()) {
			// Each lane entry is wrapped in its decorator, keeping the entries' order as the
			// children's order.
			EntityDecorator<?> decorator = MessageFlowFactory
					.getWrappedEntity((MessageFlowEntity) embedded);
			model.add(decorator);
		}

		return model;
	}
    @Override
    protected void refreshChildren() {
        super.refreshChildren();
        // After the child parts are reconciled with the model, every child, new ones included,
        // recomputes its connections; the cast assumes all children are EntityEditParts.
        for (EntityEditPart<?> entity : (List<EntityEditPart<?>>) getChildren()) {
            entity.updateConnections();
        }
    }

}
