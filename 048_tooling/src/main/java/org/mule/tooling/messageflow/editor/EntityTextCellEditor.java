package org.mule.tooling.messageflow.editor;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * The text editor of an entity's name on the canvas; GEF's DirectEditManager creates it by its (Composite) constructor.
 */
public class EntityTextCellEditor extends TextCellEditor {

  public EntityTextCellEditor(Composite parent) {
    super(parent);
  }
}
