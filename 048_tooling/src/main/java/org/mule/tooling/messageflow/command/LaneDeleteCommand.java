/*
 * Removes one lane from a compartment and lets undo put it back where it was. execute first
 * records the lane's position among its parent XML element's children. It then removes the lane
 * unconditionally or, when a route definition is supplied, only if
 * SplitterCompartmentEditPart.canDelete allows it for the current lanes. Both paths end in
 * removeLane, which also publishes a deleted event on the core event bus. The two public static
 * helpers can be called without a command instance.
 */
package org.mule.tooling.messageflow.command;

import java.util.List;
import java.util.Optional;

import org.eclipse.core.resources.IFile;
import org.eclipse.gef.commands.Command;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.event.MessageFlowEntityDeletedEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.editpart.CompartmentEditPart;
import org.mule.tooling.messageflow.editpart.SplitterCompartmentEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentDecorator;
import org.mule.tooling.model.module.RouteDefinition;
import org.mule.tooling.utils.eventbus.IEvent;

public class LaneDeleteCommand extends Command {

	private CompartmentDecorator compartmentDecorator;
	private CompartmentLane lane;
	private Optional<RouteDefinition> routeDefinition;
	private CompartmentEditPart compartmentEditPart;
	private int indexOf;

	public LaneDeleteCommand(CompartmentEditPart compartmentEditPart, CompartmentLane lane, Optional<RouteDefinition> routeDefinition) {
		this.compartmentEditPart = compartmentEditPart;
		// The decorator is cast once here; the edit part itself is kept because undo needs it to
		// regenerate lane XML.
		this.compartmentDecorator = (CompartmentDecorator) compartmentEditPart.getEntityDecorator();
		this.lane = lane;
		this.routeDefinition = routeDefinition;
	}

	@Override
	public void execute() {
		final IElementWrapper laneElement = lane.getElement();
		final IElementWrapper parentElement = laneElement.getParent();
		// A lane whose element has no parent leaves indexOf at its previous value, 0 for a fresh
		// command, so undo reinserts it at the front.
		if (parentElement != null) {
			// The index must be read before removal, while the lane's element is still among the
			// parent's children.
			indexOf = parentElement.getChildElements().indexOf(laneElement);
		}
		if (this.routeDefinition.isPresent()) {
			removeRouterLane(compartmentDecorator, lane, routeDefinition.get());
		} else {
			removeLane(compartmentDecorator, lane);
		}
	}

	private static void notifyDeleted(IMessageFlowEntity node) {
		IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
		IFile configFile = MessageFlowUtils.getFlowEditorFromActivePage().getInputXmlConfigFile();
		MuleConfiguration muleConfig = MessageFlowUtils.getMuleConfigFromActivePage();
		// The event is fired only when a project, an active configuration and a node all exist;
		// otherwise the removal happens without notification.
		if (project != null && muleConfig != null && node != null) {
			MuleCorePlugin.getEventBus().fireEvent((IEvent) new MessageFlowEntityDeletedEvent(project, configFile, muleConfig, node));
		}
	}

	@Override
	public void undo() {
		IMuleProject project = MuleCorePlugin.getDesignContext().getMuleProject();
		// A lane with no entries gets its XML element regenerated from the edit part before
		// reinsertion; if generation returns empty, the lane keeps its existing element.
		if (lane.getCompartmentLaneEntries().isEmpty()) {
			Optional<IElementWrapper> generateSplitterLaneXml = MessageFlowUtils.generateSplitterLaneXml(project, compartmentEditPart, lane);
			generateSplitterLaneXml.ifPresent(lane::setElement);
		}
		// Reinserts at the index saved by execute; for example, a lane that was the parent's third
		// child goes back at index 2.
		compartmentDecorator.addLane(indexOf, lane);
	}

	public static void removeRouterLane(CompartmentDecorator compDecorator, CompartmentLane lane, RouteDefinition routeDefinition) {
		List<CompartmentLane> lanes = compDecorator.getLanes();
		// canDelete decides from the route definition and the current lane list; when it refuses,
		// the lane stays and no event is fired.
		if (SplitterCompartmentEditPart.canDelete(routeDefinition, lanes)) {
			removeLane(compDecorator, lane);
		}
	}

	public static void removeLane(CompartmentDecorator compDecorator, CompartmentLane lane) {
		compDecorator.removeLane(lane);
		LaneDeleteCommand.notifyDeleted(lane);
	}

}
