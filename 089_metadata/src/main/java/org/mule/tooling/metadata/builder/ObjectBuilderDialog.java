/*
 * Shows the manager's root item as a tree with four columns: name, data type, and two editable
 * text columns bound to the item's value and reference. The content provider reads items through
 * getChildren, and hasChildren calls it too, so each item the tree asks about builds its child
 * list. Edits write straight into the items. On OK the root is handed to ObjectBuilderManager;
 * cancelling does not touch the manager's items.
 */
package org.mule.tooling.metadata.builder;

import java.util.Collections;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds an object from its metadata: a tree of its entries, where the user gives each one a value
 * or a reference to another object. OK keeps the entries in the {@link ObjectBuilderManager}.
 */
public class ObjectBuilderDialog extends TitleAreaDialog {

  /**
   * Made anew each time the dialog area is created. It is null when the manager has no payload,
   * which leaves the tree empty and makes OK cache an empty list.
   */
  private IMetadataItem root;

  public ObjectBuilderDialog(Shell parentShell) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    Composite area = (Composite) super.createDialogArea(parent);
    setTitle("Object Builder");
    setMessage("Give the entries of the object a value, or a reference to another object.");
    // Taken from the manager on each open, so the children start with the values of the node's
    // entries with matching keys.
    root = ObjectBuilderManager.INSTANCE.createRootItem();

    TreeViewer viewer = new TreeViewer(area, SWT.BORDER | SWT.FULL_SELECTION);
    viewer.getTree().setHeaderVisible(true);
    viewer.getTree().setLinesVisible(true);
    GridDataFactory.fillDefaults().grab(true, true).hint(600, 350).applyTo(viewer.getTree());
    viewer.setContentProvider(new ITreeContentProvider() {

      @Override
      public Object[] getElements(Object input) {
        // The top level shows the root's children, not the root itself.
        return root == null ? new Object[0] : root.getChildren();
      }

      @Override
      public Object[] getChildren(Object element) {
        return ((IMetadataItem) element).getChildren();
      }

      @Override
      public Object getParent(Object element) {
        return ((IMetadataItem) element).getParent();
      }

      @Override
      public boolean hasChildren(Object element) {
        // MetadataItem builds its children on the first getChildren call, so asking whether an
        // item has children creates them.
        return ((IMetadataItem) element).getChildren().length > 0;
      }
    });
    addColumn(viewer, "Name", 200, null).setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        return ((IMetadataItem) element).getName();
      }
    });
    addColumn(viewer, "Type", 100, null).setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        // String.valueOf prints "null" for a model with no data type, though getModel itself must
        // not return null here.
        return String.valueOf(((IMetadataItem) element).getModel().getDataType());
      }
    });
    // false binds the column to the value and true to the reference; the two label columns above
    // pass null and set their own providers.
    addColumn(viewer, "Value", 150, false);
    addColumn(viewer, "Reference", 150, true);
    viewer.setInput(root);
    return area;
  }

  /** A column; editable (its value or its reference) when refValue is not null. */
  private TreeViewerColumn addColumn(TreeViewer viewer, String title, int width, Boolean refValue) {
    TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
    column.getColumn().setText(title);
    column.getColumn().setWidth(width);
    // With null, no label provider or editing support is set here, and the caller must supply the
    // label provider.
    if (refValue != null) {
      column.setLabelProvider(new ColumnLabelProvider() {

        @Override
        public String getText(Object element) {
          IMetadataItem item = (IMetadataItem) element;
          // The getters return Object; MetadataItem never holds null, so this shows the plain text
          // or an empty string.
          return String.valueOf(refValue ? item.getRefValue() : item.getValue());
        }
      });
      column.setEditingSupport(new EditingSupport(viewer) {

        @Override
        protected CellEditor getCellEditor(Object element) {
          // A new text editor is made for each edit.
          return new TextCellEditor(viewer.getTree());
        }

        @Override
        protected boolean canEdit(Object element) {
          return true;
        }

        @Override
        protected Object getValue(Object element) {
          IMetadataItem item = (IMetadataItem) element;
          return String.valueOf(refValue ? item.getRefValue() : item.getValue());
        }

        @Override
        protected void setValue(Object element, Object value) {
          IMetadataItem item = (IMetadataItem) element;
          // TextCellEditor gives a String value, and MetadataItem's setters turn null into an
          // empty string.
          if (refValue) {
            item.setRefValue((String) value);
          } else {
            item.setValue((String) value);
          }
          // Refreshes only the edited row's labels, not the whole tree.
          viewer.update(element, null);
        }
      });
    }
    return column;
  }

  @Override
  protected void okPressed() {
    // The root is cached as a one-element list, or an empty list when it is null. This happens
    // before super.okPressed closes the dialog.
    ObjectBuilderManager.INSTANCE.cacheItems(root == null ? Collections.emptyList() : Collections.singletonList(root));
    super.okPressed();
  }
}
