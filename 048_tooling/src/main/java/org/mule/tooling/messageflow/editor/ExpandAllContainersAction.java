/*
 * A menu or toolbar action that expands the flows of the active flow editor. run gets the
 * configuration edit part and expands it together with its direct children; deeper parts are left
 * as they are.
 */
package org.mule.tooling.messageflow.editor;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.action.Action;
import org.mule.tooling.messageflow.editpart.ICollapsibleEditPart;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class ExpandAllContainersAction extends Action {

  private final static String TOOLTIP_TEXT = "Expand all the flows of the active editor";
  public final static String ID = "org.mule.tooling.messageflow.editor.expandAll";

  public ExpandAllContainersAction() {
    setDescription(TOOLTIP_TEXT);
    setId(ID);
    setText("Expand All");
    setImageDescriptor(JavaPluginImages.DESC_ELCL_EXPANDALL);
  }

  @Override
  public void run() {
    MuleConfigurationEditPart muleConfigEditPart =
        MessageFlowUtils.getFlowEditorFromActivePage().getMuleConfigurationEditPart();
    // Only the configuration and its direct children are expanded
    expandFirstLevel(muleConfigEditPart);
  }

  private void expandFirstLevel(EditPart editPart) {
    expand(editPart, 1);
  }

  /**
   * levels counts how many child levels are still to visit. With 1, the root and its children are
   * expanded and the grandchildren are not reached. A part that cannot collapse is skipped, but
   * its children are still visited.
   */
  private void expand(EditPart editPart, int levels) {
    if (editPart instanceof ICollapsibleEditPart) {
      ((ICollapsibleEditPart) editPart).expand();
    }
    if (levels > 0) {
      List<EditPart> children = editPart.getChildren();
      for (EditPart child : children)
        expand(child, levels - 1);
    } else {
      return;
    }
  }

}
