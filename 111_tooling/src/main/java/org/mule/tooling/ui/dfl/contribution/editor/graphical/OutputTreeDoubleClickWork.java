/*
 * Generates script code for a double-clicked output tree node. Run as a unit of work on the Xtext
 * resource, it wraps the first selected node in a MappingNode and sets its output type from the
 * project. It then finds where the node's mapping belongs in the script and applies it there
 * through MappingApplier. Nothing is changed for an empty selection, an empty resource, a node
 * flagged as unresolved metadata, a root node, or when no target is found.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.dFL.Document;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.util.VirtualNode;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingApplier;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingUtils;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.input.UndefinedMetaDataProvider;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class OutputTreeDoubleClickWork extends IUnitOfWork.Void<XtextResource> {

    private IStructuredSelection selection;

    private IMuleProject project;

    public OutputTreeDoubleClickWork(ISelection selection, IMuleProject project) {
        // The selection must be structured, or this cast throws ClassCastException.
        this.selection = (IStructuredSelection) selection;
        this.project = project;
    }

    @Override
    public void process(XtextResource state) throws Exception {
        if (!selection.isEmpty()) {
            final EList<EObject> contents = state.getContents();

            if (contents.isEmpty()) {
                return;
            }
            // The resource's first root object must be a Document; the target steps below edit it.
            final Document document = (Document)contents.get(0);

            @SuppressWarnings("unchecked")
            GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection
                    .getFirstElement();
            // Nodes whose metadata did not resolve are skipped entirely, before any output type is
            // configured.
            if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
                MappingNode targetMappingNode = new MappingNode(
                        (GraphicalTreeNode<?>) element);
                MappingUtils.configureOutputType(targetMappingNode, state,
                        project);

                // A root node has no target to look up, so only non-root nodes generate code.
                if (!targetMappingNode.isRoot()) {
    
                    MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(
                            targetMappingNode);
                    List<TargetInformation> targets = mappingTargetFinder
                            .find(state);
                    if (!targets.isEmpty()) {
                        // Only the first target found is used, even when several are returned.
                        TargetInformation targetInformation = targets.get(0);
                        // Each MappingUtils step returns the TargetInformation to use next, so the
                        // result is reassigned: the node is expanded first, and then the output
                        // structure is built.
                        targetInformation = MappingUtils
                            .expandNodeIfNecessary(targetInformation, document);
                        targetInformation = MappingUtils
                        .buildTargetOutputStructure(targetInformation, document);
    
                        // One UndefinedMetaDataProvider instance is passed for both metadata
                        // parameters of the applier.
                        final UndefinedMetaDataProvider unknownMetaDataProvider = new UndefinedMetaDataProvider();
                        MappingApplier applier = new MappingApplier(
                                new VirtualNode(), targetMappingNode,
                                unknownMetaDataProvider, unknownMetaDataProvider);
                        applier.apply(state, targetInformation);
                    }
                }
            }
        }
    }
}
