/*
 * Adapts a StringFieldEditor to a JFace cell editor for one attribute column of a child element
 * table. Key traversal commits or cancels the edit, and Tab moves editing to the neighbouring cell
 * through the owning table editor. Setting a value records the table editor's current list info in
 * a static field shared by all instances, which getParentInfo exposes.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.TextAttributeMeta;

public class AttributeHelperCellEditor extends CellEditor {
  protected AttributeContext ctx;
  private ChildElementTableFieldEditor editor;
  protected AttributeHelper atr;
  protected StringFieldEditor innerEditor;
  protected boolean isPopup;

  public AttributeHelperCellEditor(AttributeContext ctx, AttributeHelper atr, Composite parent, ChildElementTableFieldEditor ed) {
    this.ctx = ctx;
    this.atr = atr;
    this.editor = ed;
    // The fields are assigned before create, because create calls createControl, which reads ctx,
    // atr and editor.
    create(parent);
  }

  @Override
  public LayoutData getLayoutData() {
    LayoutData layoutData = new CellEditor.LayoutData();
    Control control = this.getControl();
    if (control != null) {
      // -1 means SWT.DEFAULT, so the minimum size is the control's preferred size, and the editor
      // is anchored to the top of the cell.
      Point computeSize = control.computeSize(-1, -1, true);
      layoutData.minimumWidth = computeSize.x;
      layoutData.minimumHeight = computeSize.y;
      layoutData.verticalAlignment = SWT.TOP;
    }
    return layoutData;
  }

  @Override
  protected Control createControl(Composite parent) {
    // Only TextAttributeMeta attributes get a multi-line inner editor.
    final boolean isMultiline = atr instanceof TextAttributeMeta;
    innerEditor = new StringFieldEditor(this.ctx, this.atr, parent, editor.getMessageFlowNode()) {
      @Override
      protected void popupOpened() {
        // While a popup is open, Return is left to the popup and does not commit the cell.
        AttributeHelperCellEditor.this.isPopup = true;
      }

      @Override
      protected void popupClosed() {
        AttributeHelperCellEditor.this.isPopup = false;
      }

      @Override
      protected boolean isMultiline() {
        return isMultiline;
      }

    };

    innerEditor.addTraverseListener(e -> {
      // Return applies the value and then cancels to close the editor; doit = false stops the
      // default traversal.
      if (!isPopup && e.detail == SWT.TRAVERSE_RETURN) {
        fireApplyEditorValue();
        e.doit = false;
        fireCancelEditor();
      }
      if (e.detail == SWT.TRAVERSE_ESCAPE) {
        e.doit = false;
        fireCancelEditor();
      }
      // Tab and Shift+Tab commit, close this editor and ask the table editor to open the next or
      // previous cell.
      if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
        e.doit = false;
        fireApplyEditorValue();
        fireCancelEditor();
        editor.activateNext(this);
      }
      if (e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
        e.doit = false;
        fireApplyEditorValue();
        fireCancelEditor();
        editor.activatePrev(this);
      }

    });
    return innerEditor.getControl();
  }

  @Override
  protected Object doGetValue() {
    return innerEditor.getValue();
  }

  @Override
  protected void doSetFocus() {
    innerEditor.setFocus();
  }

  @Override
  protected void doSetValue(Object value) {
    // Static and overwritten on every set, so it reflects the most recently opened cell of any
    // table.
    lastInfo = editor.getInfo();
    // A null value is shown as an empty string.
    innerEditor.setValue(value != null ? value.toString() : "");
  }

  public StringFieldEditor getInnerEditor() {
    return innerEditor;
  }

  static ChildElementEditStack.ListInfo lastInfo;

  public static ChildElementEditStack.ListInfo getParentInfo() {
    return lastInfo;
  }

}
