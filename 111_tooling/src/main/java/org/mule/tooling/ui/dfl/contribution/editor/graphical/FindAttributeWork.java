/*
 * Finds, for the first node selected in the graphical tree, the attribute that its mapping already
 * assigns in the Xtext model. The node's reference supplies an attribute segment, the target
 * finder supplies candidate targets in the resource, and AttributeFinder matches the segment's
 * name against the attributes on the key of the first target that has an existing key-value pair.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class FindAttributeWork implements IUnitOfWork<Optional<AttributeElement>, XtextResource> {

  private final IStructuredSelection selection;

  public FindAttributeWork(IStructuredSelection selection) {
    this.selection = selection;
  }

  @Override
  public Optional<AttributeElement> exec(XtextResource state) throws Exception {
    if (!selection.isEmpty()) {
      @SuppressWarnings("rawtypes")
      GraphicalTreeNode element = (GraphicalTreeNode) selection.getFirstElement();
      // Unresolved-metadata nodes, nodes whose reference has no attribute segment and nodes with
      // no target holding an existing pair all give an empty result.
      if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
        MappingNode targetMappingNode = new MappingNode(element);
        MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(targetMappingNode);
        Optional<ISegment> mayBeAttributeSegment = targetMappingNode.getReference().getAttributeSegment();
        if (mayBeAttributeSegment.isPresent()) {
          List<TargetInformation> targets = mappingTargetFinder.find(state);
          if (!targets.isEmpty()) {
            // Only the first target with an existing pair is consulted: its lookup result is
            // returned even when empty, and later targets are not tried.
            for (TargetInformation targetInformation : targets) {
              Optional<KeyValuePairContainer> existingKeyValuePairContainer =
                  targetInformation.getExistingKeyValuePair();
              if (existingKeyValuePairContainer.isPresent()) {
                return AttributeFinder.findAttribute(existingKeyValuePairContainer.get().getKey(),
                                                     mayBeAttributeSegment.get());
              }
            }
          }
        }

      }
    }
    return Optional.empty();

  }
}
