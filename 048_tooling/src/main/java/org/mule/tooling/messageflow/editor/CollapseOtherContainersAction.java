/*
 * A menu or toolbar action that collapses every top-level container of the active flow editor
 * except the first selected edit part. It walks the configuration and its direct children, as the
 * collapse-all action does.
 */
package org.mule.tooling.messageflow.editor;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.messageflow.editpart.ICollapsibleEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class CollapseOtherContainersAction extends Action {

  private final static String TOOLTIP_TEXT = "Collapse other containers";
  public final static String ID = "org.mule.tooling.messageflow.editor.collapseAll";
  private EditPart selectedFlow;

  public CollapseOtherContainersAction() {
    setDescription(TOOLTIP_TEXT);
    setId(ID);
    setText("Collapse Others");
    setImageDescriptor(JavaPluginImages.DESC_ELCL_COLLAPSEALL);
  }

  @Override
  public void run() {
    // Get the current selected container
    StructuredSelection selection = (StructuredSelection) MessageFlowUtils.getFlowEditorFromActivePage().getSelection();
    // With an empty selection, nothing is collapsed.
    if (!selection.isEmpty()) {
      // Stored in a field so the recursion can compare against it. It keeps its value after the
      // run ends.
      selectedFlow = (EditPart) selection.getFirstElement();
      // Collapse all other flow
      collapseOthers(MessageFlowUtils.getFlowEditorFromActivePage().getMuleConfigurationEditPart(), 1);

    }

  }

  private void collapseOthers(EditPart editPart, int levels) {
    if (editPart instanceof ICollapsibleEditPart) {
      // The comparison is by identity. If the selected part sits deeper than the first level,
      // nothing matches and every flow collapses.
      if (editPart != selectedFlow) {
        ((ICollapsibleEditPart) editPart).collapse();
      }
    }
    // The root is visited at level 1 and its children at level 0, where the recursion stops.
    if (levels > 0) {
      List<EditPart> children = editPart.getChildren();
      for (EditPart child : children)
        collapseOthers(child, levels - 1);
    } else {
      return;
    }
  }

}
