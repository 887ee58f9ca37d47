/*
 * Action that removes the field assignment selected in the graphical tree of the DataWeave editor.
 * isEnabled both decides availability and caches what to delete. For an object field it caches a
 * key/value pair container, and otherwise an attribute element. run deletes whichever was cached
 * as one compound undo step, then deselects, formats and refreshes the view. Because run relies on
 * those cached fields, isEnabled must have been evaluated for the current selection before run.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.Optional;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.ui.embedded.editor.DFLTextViewerUndoManager;
import org.mule.tooling.dfl.ui.graphical.view2code.MultipleKeyValuePairContainer;
import org.mule.tooling.dfl.ui.utils.GraphicalTreeNodeUtils;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.TwoWayHandler;
import org.mule.tooling.ui.dfl.contribution.handlers.RemoveFieldAssignmentHandler;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class DeleteAssignmentAction extends Action {

  private Viewer viewer;

  private TwoWayHandler twoWayHandler;
  /**
   * Filled by isEnabled for object-field selections and read by run when no attribute selection is
   * present.
   */
  private Optional<MultipleKeyValuePairContainer> multipleKeyValuePairContainerOptional = Optional.empty();
  /**
   * Filled by isEnabled for non-object-field selections. run prefers it when it is present.
   */
  private Optional<AttributeElement> attributeSelection = Optional.empty();

  public DeleteAssignmentAction(TwoWayHandler twoWayHandler, Viewer viewer) {
    // The label shows the key binding currently assigned to the remove-assignment command.
    super("Remove field assignment (" + BindingServiceHelper
                  .getShortcut(RemoveFieldAssignmentHandler.COMMAND_ID) + ")",
            ImagesHelper.getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "delete-assignment.png"));
    this.viewer = viewer;
    this.twoWayHandler = twoWayHandler;
  }

  @Override
  public boolean isEnabled() {
    IStructuredSelection selection = ((IStructuredSelection) this.viewer.getSelection());
    if (!selection.isEmpty()) {
      // Only the first selected element is considered, even when several are selected.
      GraphicalTreeNode<?> element = (GraphicalTreeNode<?>) selection.getFirstElement();
      if (GraphicalTreeNodeUtils.isUnresolvedMetadataNodeId(element)) {
        return false;
      }
      // An object field is deletable only when a container is found and it is not empty.
      if (element.getModel() instanceof ObjectFieldType) {
        multipleKeyValuePairContainerOptional = twoWayHandler.performFindMultipleKeyValuePairWork(selection);
        if (multipleKeyValuePairContainerOptional.isPresent() && !multipleKeyValuePairContainerOptional.get().isEmpty()) {
          return true;
        }
        return false;
      } else {
        attributeSelection = twoWayHandler.performFindAttributeElement(selection);
        return attributeSelection.isPresent();
      }
    }
    return false;
  }

  @Override
  public void run() {
    DFLTextViewerUndoManager textViewerUndoManager = (DFLTextViewerUndoManager) twoWayHandler.getEditor().getViewer()
                                                                                              .getUndoManager();
    // Wrapping the delete between begin and end makes it a single undo step in the text viewer.
    textViewerUndoManager.beginCrossCompoundChange();
    if (attributeSelection.isPresent()) {
      this.twoWayHandler.performDeleteAttributeAssignment(attributeSelection);
    } else {
      this.twoWayHandler.performDeleteKeyValuePairAssignment(multipleKeyValuePairContainerOptional);
    }
    textViewerUndoManager.endCrossCompoundChange();
    // Deselect, format and refresh run after the compound change closes, so the formatting is not
    // part of the delete's undo step.
    this.twoWayHandler.deselect();
    this.twoWayHandler.applyFormatter();
    this.twoWayHandler.refreshGraphicalView();
  }


}
