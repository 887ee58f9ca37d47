/*
 * Finds the key-value pair that the mapping of the first selected graphical node already has in
 * the Xtext model, as a unit of work run against the editor's resource.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

//KeyValue itself
public class FindKeyValuePairWork implements IUnitOfWork<Optional<KeyValuePairContainer>, XtextResource> {

  private final IStructuredSelection selection;

  public FindKeyValuePairWork(IStructuredSelection selection) {
    this.selection = selection;
  }

  @Override
  public Optional<KeyValuePairContainer> exec(XtextResource state) throws Exception {
    if (!selection.isEmpty()) {
      @SuppressWarnings("rawtypes")
      GraphicalTreeNode element = (GraphicalTreeNode) selection.getFirstElement();
      if (!GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
        MappingNode targetMappingNode = new MappingNode(element);
        MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(targetMappingNode);
        List<TargetInformation> targets = mappingTargetFinder.find(state);
        if (!targets.isEmpty()) {
          // Targets are checked in the order the finder returns them, and the first one carrying
          // an existing pair wins; if none does, the result is empty.
          for (TargetInformation targetInformation : targets) {
            Optional<KeyValuePairContainer> existingKeyValuePairContainer =
                targetInformation.getExistingKeyValuePair();
            if (existingKeyValuePairContainer.isPresent()) {
              return existingKeyValuePairContainer;
            }
          }
        }
      }
    }
    return Optional.empty();

  }
}
