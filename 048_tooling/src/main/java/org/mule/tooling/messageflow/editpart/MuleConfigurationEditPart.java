/*
 * Root edit part for a Mule configuration diagram. Its children come from a display list built
 * lazily: each flow wrapped as a decorator, or a single hint node when there are no flows. "flows"
 * or "globals" notifications discard the cached list and refresh children unless the static switch
 * suppresses updates. Error application is forwarded to child entity edit parts.
 */
package org.mule.tooling.messageflow.editpart;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.eclipse.core.resources.IProject;
import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.mule.tooling.core.MuleRuntime;
import org.mule.tooling.core.generator.errors.messageflow.MessageFlowEntityError;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.figure.MessageFlowFigure;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageToUserNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.MessageToUserNodeDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;

public class MuleConfigurationEditPart extends EntityEditPart<MuleConfiguration> {

	/**
	 * Only the underlying workspace project is kept; getMuleProject builds a wrapper from it on
	 * each call.
	 */
	private IProject project;
	/**
	 * Cached children; null means the next getModelChildren call rebuilds the list.
	 */
	private List<EntityDecorator<?>> displayModel;

	public MuleConfigurationEditPart(MuleConfigurationDecorator decorator, IMuleProject project) {
		super(decorator);
		this.project = project.getProject();
	}


	/**
	 * This part answers as the target of every request delivered to it, whatever its type.
	 */
	@Override
	public EditPart getTargetEditPart(Request request) {
		return this;
	}

	@Override
	protected IFigure createFigure() {
		return new MessageFlowFigure();
	}

	@Override
	protected void createEditPolicies() {
		installEditPolicy(EditPolicy.LAYOUT_ROLE, new MuleConfigurationLayoutEditPolicy());

	}
	
	/**
	 * Static, so setting it suppresses child refreshes in every instance at once.
	 */
	static boolean turnOfUpdates = false;
	
	@Override
	public void update(Observable o, Object arg) {
		super.update(o, arg);
		// children are not refreshed while updates are suppressed
		if(turnOfUpdates ) return;
		// The flush must come before refreshChildren, otherwise the refresh would reuse the stale
		// cached list.
		if ("flows".equals(arg) || "globals".equals(arg)) {
			flushModel();
			refreshChildren();
		}
	}
	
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
		List<Container> flows = getEntity().getFlows();
		// With no flows the canvas shows one message node with a getting-started hint instead of
		// being empty.
		if(!flows.isEmpty()) {
			for (Container flow : flows) {
				model.add(MessageFlowFactory.getWrappedEntity(flow));
			}
		} else {
			MessageToUserNode messageToUserNode = new MessageToUserNode();
			messageToUserNode.setText("To get started, drag an operation or scope from the Mule Palette");
			model.add(new MessageToUserNodeDecorator(messageToUserNode));
		}
		return model;
	}


	@Override
	public IMuleProject getMuleProject() {
		return MuleRuntime.create(project);
	}


	@Override
	public void applyErrors(Map<EntityEditPart<?>, List<MessageFlowEntityError>> errorsMap) {
		// The root applies no errors itself; each entity child looks up its own errors in the map.
		List<EditPart> children = getChildren();
		for (EditPart editPart : children) {
			if (editPart instanceof EntityEditPart<?>) {
				((EntityEditPart<?>) editPart).applyErrors(errorsMap);
			}
		}
	}

}
