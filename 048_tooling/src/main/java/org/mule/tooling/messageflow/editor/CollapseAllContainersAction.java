/*
 * A menu or toolbar action that collapses the flows of the active flow editor. run gets the
 * configuration edit part and collapses it together with its direct children; deeper parts are
 * left as they are.
 */
package org.mule.tooling.messageflow.editor;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.jdt.internal.ui.JavaPluginImages;
import org.eclipse.jface.action.Action;
import org.mule.tooling.messageflow.editpart.ICollapsibleEditPart;
import org.mule.tooling.messageflow.editpart.MuleConfigurationEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class CollapseAllContainersAction extends Action {

  private final static String TOOLTIP_TEXT = "Collapse all the flows of the active editor";
  public final static String ID = "org.mule.tooling.messageflow.editor.collapseAll";

  public CollapseAllContainersAction() {
    setDescription(TOOLTIP_TEXT);
    setId(ID);
    setText("Collapse All");
    setImageDescriptor(JavaPluginImages.DESC_ELCL_COLLAPSEALL);
  }

  @Override
  public void run() {
    MuleConfigurationEditPart muleConfigEditPart =
        MessageFlowUtils.getFlowEditorFromActivePage().getMuleConfigurationEditPart();
    // Only the configuration and its direct children are collapsed
    collapseFirstLevel(muleConfigEditPart);
  }

  private void collapseFirstLevel(EditPart editPart) {
    collapse(editPart, 1);
  }

  /**
   * levels counts how many child levels are still to visit. With 1, the root and its children are
   * collapsed and the grandchildren are not reached. A part that cannot collapse is skipped, but
   * its children are still visited.
   */
  private void collapse(EditPart editPart, int levels) {
    if (editPart instanceof ICollapsibleEditPart) {
      ((ICollapsibleEditPart) editPart).collapse();
    }
    if (levels > 0) {
      List<EditPart> children = editPart.getChildren();
      for (EditPart child : children)
        collapse(child, levels - 1);
    } else {
      return;
    }
  }

}
