/*
 * Menu action bound to one flow entity and its editor, which reveals the entity's XML through
 * MessageFlowEditor.goToXml at the element's location.
 */
package org.mule.tooling.messageflow.action;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IEditorPart;
import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.ui.MuleImages;

/**
 * Action that shows the XML of an entity from its flow editor
 */
public class GoToXMLAction extends WorkbenchPartAction {

  public static final String ID = "org.mule.tooling.GoToXml";
  private MessageFlowEntity entity;
  private IEditorPart editorPart;

  public GoToXMLAction(MessageFlowEntity entity, IEditorPart editorPart) {
    super(editorPart);
    this.entity = entity;
    this.editorPart = editorPart;
    setId(ID);
    this.setText("Go To XML...");
    setImageDescriptor(MuleImages.DESC_SEARCH);
  }

  @Override
  protected boolean calculateEnabled() {
    // Disabled when there is no entity or it has no backing element, since run reads that
    // element's location.
    if (entity == null || entity.getElement() == null) {
      return false;
    }

    return true;
  }

  @Override
  public void run() {
    // The editor passed at construction must be a MessageFlowEditor, or this cast throws.
    MessageFlowEditor editor = (MessageFlowEditor) editorPart;

    // Read the element again so its current location is used
    IElementWrapper element = entity.getElement();

    editor.goToXml(element.getLocation());
  }

}
