/*
 * Maps one list to another and then auto-maps their fields. execute first applies the list-level
 * mapping at the stored target, then runs the inherited field auto-assignment. The overridden
 * apply picks how each pair of nodes is written: object pairs whose structures compare equal use
 * the inherited apply, other object pairs use FieldDeepAutoAssignment, and any other pair is
 * applied at a target found in the resource.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import java.util.List;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.StructureManager;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingApplier;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class ListFieldAutoAssignment extends FieldAutoAssignment {

	/**
	 * Used only for the list-level mapping in execute; pairs handled in apply find their own
	 * targets.
	 */
	private TargetInformation targetInformation;

	public ListFieldAutoAssignment(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider, TargetInformation targetInformation) {
		// The superclass keeps the nodes and providers, and execute and apply read them from
		// there.
		super(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
		this.targetInformation = targetInformation;
	}

	@Override
	public boolean execute(XtextResource state) throws Exception {
		MappingApplier mappingApplier = new MappingApplier(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);

		// map the lists themselves before executing the regular field
		// auto-map
		boolean result = mappingApplier.apply(state, targetInformation);
		// The &= operator does not short-circuit, so the field auto-map still runs when the list
		// mapping returned false, and the result is true only if both steps succeed.
		result &= super.execute(state);

		return result;

	}

	@Override
	protected boolean apply(XtextResource state, MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider) throws Exception {
		boolean result = true;

		if (sourceMappingNode.isObject() && targetMappingNode.isObject()) {
			GraphicalTreeNode<?> sourceNode = (GraphicalTreeNode<?>) sourceMappingNode.getNode().get();
			GraphicalTreeNode<?> targetNode = (GraphicalTreeNode<?>) targetMappingNode.getNode().get();

			if (StructureManager.compareObjects(sourceNode, targetNode)) {
				result = super.apply(state, sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
			} else {
				result = new FieldDeepAutoAssignment(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider).execute(state);
			}
		} else {

			MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(sourceMappingNode, targetMappingNode);

			List<TargetInformation> targets = mappingTargetFinder.find(state);

			MappingApplier mappingApplier = new MappingApplier(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
			// Uses the last target the finder returns. If the finder returns an empty list,
			// get(-1) throws IndexOutOfBoundsException.
			TargetInformation newTargetInformation = targets.get(targets.size() - 1);
			result = mappingApplier.apply(state, newTargetInformation);

		}

		return result;

	}

}
