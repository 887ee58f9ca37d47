/*
 * Action with no bound entity that, when run, resolves the active multi-page editor and its flow
 * editor, then shows the XML of the currently selected entity.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.jface.action.Action;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.ui.MuleImages;

/**
 * Action that goes to the XML of the entity selected in the flow editor
 */
public class GoToXMLFromSelectedAction extends Action {

  public static final String ID = "org.mule.tooling.GoToXmlFromSelected";

  /**
   * Nothing is bound at construction, so one instance can serve whatever editor and selection
   * exist when it runs.
   */
  public GoToXMLFromSelectedAction() {
    setId(ID);
    this.setText("Go To XML...");
    setImageDescriptor(MuleImages.DESC_SEARCH);
  }

  @Override
  public void run() {

    MultiPageMessageFlowEditor multiPageMessageFlowEditor = MessageFlowUtils.getMultiPageMessageFlowEditor();
    if (multiPageMessageFlowEditor != null) {
      MessageFlowEditor flowEditor = multiPageMessageFlowEditor.getFlowEditor();
      if (flowEditor != null) {
        // With no editor, no flow editor or no selected entity, the action does nothing.
        flowEditor.getSelectedEntity().ifPresent(entityEditPart -> {
          IElementWrapper element = entityEditPart.getEntity().getElement();
          flowEditor.goToXml(element.getLocation());
        });
      }
    }
  }

}
