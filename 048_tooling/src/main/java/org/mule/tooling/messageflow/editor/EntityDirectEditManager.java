package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gef.tools.DirectEditManager;
import org.mule.tooling.messageflow.util.MessageFlowUtils;

public class EntityDirectEditManager extends DirectEditManager {

  private String labelText;

  /**
   * Creates a new EntityDirectEditManager that directly sets the cell editor's value.
   * 
   * @param source the editpart of the source source
   * @param editorType the type of cell editor to instantiate
   * @param locator the locator used to position the cell editor control
   * @param labelText the label text of the source
   */
  public EntityDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator,
                                 String labelText) {
    super(source, editorType, locator);
    // The text the cell editor starts with when it opens.
    this.labelText = labelText;
  }

  /**
   * Creates a new EntityDirectEditManager that directly sets the cell editor's value.
   * 
   * @param source the editpart of the source source
   * @param editorType the type of cell editor to instantiate
   * @param locator the locator used to position the cell editor control
   * @param feature the feature of the source object that will be edited
   */
  public EntityDirectEditManager(GraphicalEditPart source, Class editorType, CellEditorLocator locator,
                                 Object feature) {
    // labelText stays null with this constructor, so initCellEditor passes null to the cell
    // editor.
    super(source, editorType, locator, feature);
  }

  /**
   * Called when the cell editor is created. It fills the editor with the text captured at
   * construction time.
   */
  protected void initCellEditor() {
    String initialLabelText = labelText;

    // Set the value of the editor
    getCellEditor().setValue(initialLabelText);

    // Disable the focus context of the flow editor
    MessageFlowUtils.getFlowEditorFromActivePage().setFocusContext(false);
  }
}
