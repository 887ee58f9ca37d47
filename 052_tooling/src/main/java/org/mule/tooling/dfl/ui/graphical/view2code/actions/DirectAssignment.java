/*
 * Keeps the two mapping nodes, both metadata providers and a target location, and when executed
 * builds a MappingApplier from them and applies the source mapping at that location in the given
 * Xtext resource. The applier's boolean result is returned unchanged, so it is the only success
 * signal this action gives its caller.
 */
package org.mule.tooling.dfl.ui.graphical.view2code.actions;

import org.eclipse.xtext.resource.XtextResource;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingApplier;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.IMetaDataProvider;

/**
 * This action represents a direct mapping between two nodes: it assigns the
 * source to the given target through a {@link MappingApplier}.
 */
public class DirectAssignment implements ITargetAction {

	/**
	 * These five fields are set only by the constructor and are read on every execute call.
	 */
	private MappingNode sourceMappingNode;
	private MappingNode targetMappingNode;
	private TargetInformation targetInformation;
	private IMetaDataProvider inputMetadataProvider;
	private IMetaDataProvider outputMetadataProvider;

	public DirectAssignment(MappingNode sourceMappingNode, MappingNode targetMappingNode, IMetaDataProvider inputMetadataProvider, IMetaDataProvider outputMetadataProvider, TargetInformation targetInformation) {
		this.sourceMappingNode = sourceMappingNode;
		this.targetMappingNode = targetMappingNode;
		this.inputMetadataProvider = inputMetadataProvider;
		this.outputMetadataProvider = outputMetadataProvider;
		this.targetInformation = targetInformation;
	}

	public boolean execute(XtextResource state) throws Exception {
		// A new applier is built on each call, so no applier instance is reused between
		// executions.
		MappingApplier mappingApplier = new MappingApplier(sourceMappingNode, targetMappingNode, inputMetadataProvider, outputMetadataProvider);
		return mappingApplier.apply(state, targetInformation);
	}

	public String getDescription() {
		return "Assign object directly";
	}

}
