package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import com.google.common.collect.Lists;

import java.util.List;

import org.mule.tooling.dfl.ui.graphical.events.AutoMappingActivationEvent;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.eventbus.IEventBus;

/**
 * Static factory for the actions offered for one connection; it cannot be instantiated.
 */
public final class ActionManager {

	private ActionManager() {

	}

	/**
	 * Every branch adds exactly one action, so the returned list always has size 1.
	 */
	public static List<ITargetAction> buildActions(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider,
			TargetInformation targetInformation, IEventBus eventBus, boolean isAutomap) {
		List<ITargetAction> actions = Lists.newArrayList();

		if (sourceMappingNode.isObject() && targetMappingNode.isObject()) {
			GraphicalTreeNode<?> sourceNode = sourceMappingNode.getNode().get();
			GraphicalTreeNode<?> targetNode = targetMappingNode.getNode().get();

			// Auto-mapping never takes the direct assignment, so objects reached during
			// auto-mapping are always walked field by field.
			if (!isAutomap && StructureManager.compareObjects(sourceNode, targetNode)) {
				// because this is a simple object -> object connection, we
				// assign it directly and fire an event so the nested
				// elements get auto-mapped
				actions.add(new DirectAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider, targetInformation));
				// Fired while the actions are being built, before the assignment itself has
				// executed.
				eventBus.fireEvent(new AutoMappingActivationEvent(sourceMappingNode, targetMappingNode));
			} else {
				// still auto map, but set additional options about how the
				// nested objects will be treated
				actions.add(new FieldDeepAutoAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider));
			}

		} else if (sourceMappingNode.isList() && targetMappingNode.isList()) {
			// list -> list connection: map the lists and then auto-map
			// their fields
			actions.add(new ListFieldAutoAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider, targetInformation));
		} else {
			// in any other combination, just use the generic
			// create-transform-refind-assign mecanism
			actions.add(new DirectAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider, targetInformation));
		}
		return actions;
	}

}
