/*
 * Gathers the existing key-value pairs of all nodes in a selection into one
 * MultipleKeyValuePairContainer, as a unit of work on the editor's Xtext resource. Each selected
 * node is wrapped as a mapping node, its targets are found in the resource, and each target that
 * has an existing pair adds that pair to the container.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.util.concurrent.IUnitOfWork;
import org.mule.tooling.dfl.ui.graphical.util.MappingNode;
import org.mule.tooling.dfl.ui.graphical.view2code.KeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.MappingTargetFinder;
import org.mule.tooling.dfl.ui.graphical.view2code.MultipleKeyValuePairContainer;
import org.mule.tooling.dfl.ui.graphical.view2code.TargetInformation;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;

public class FindMultipleKeyValuePairWork
    implements IUnitOfWork<Optional<MultipleKeyValuePairContainer>, XtextResource> {

  private final IStructuredSelection selection;

  public FindMultipleKeyValuePairWork(IStructuredSelection selection) {
    this.selection = selection;
  }

  @Override
  public Optional<MultipleKeyValuePairContainer> exec(XtextResource state) throws Exception {
    // An empty selection gives an empty Optional, while a non-empty selection gives a container,
    // which may hold no pairs at all.
    if (!selection.isEmpty()) {
      MultipleKeyValuePairContainer multipleKeyValuePairContainer = new MultipleKeyValuePairContainer();
      @SuppressWarnings("rawtypes")
      Iterator<GraphicalTreeNode<?>> iterator = selection.iterator();
      while (iterator.hasNext()) {
        // Unlike the single-node lookups, unresolved-metadata nodes are not filtered out here, and
        // the pairs of all targets of a node are added, not just the first.
        @SuppressWarnings("rawtypes")
        GraphicalTreeNode element = iterator.next();
        MappingNode targetMappingNode = new MappingNode(element);
        MappingTargetFinder mappingTargetFinder = new MappingTargetFinder(targetMappingNode);
        List<TargetInformation> targets = mappingTargetFinder.find(state);
        if (!targets.isEmpty()) {
          for (TargetInformation targetInformation : targets) {
            Optional<KeyValuePairContainer> existingKeyValuePairContainer =
                targetInformation.getExistingKeyValuePair();
            if (existingKeyValuePairContainer.isPresent()) {
              multipleKeyValuePairContainer.addKeyValuePairContainer(existingKeyValuePairContainer.get());
            }
          }
        }
      }

      return Optional.of(multipleKeyValuePairContainer);
    }
    return Optional.empty();

  }
}
