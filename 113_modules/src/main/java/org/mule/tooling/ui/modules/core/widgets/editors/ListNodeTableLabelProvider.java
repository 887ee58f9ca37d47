/*
 * Supplies the image and text for each column of a table or tree whose rows are PropertyCollection
 * objects for nested child elements, with each column's AttributeHelper kept in its data. Values
 * are read from the row after the owning editor adjusts it to the nested collection. Boolean
 * attributes render as checkbox images with empty text, and rows fall back to the nested element
 * label when a column has no helper or column 0 has an empty value.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractComponentMeta;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class ListNodeTableLabelProvider extends LabelProvider implements ITableLabelProvider {

  protected ColumnViewer viewer;

  private ChildElementTableFieldEditor owner;

  /**
   * Checkbox images created when the class loads and shared by every instance.
   */
  static Image checkedImage = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
                                                                         "icons/checkboxselected.gif").createImage();
  static Image notcheckedImage = AbstractUIPlugin.imageDescriptorFromPlugin("org.mule.tooling.ui.modules.core",
                                                                            "icons/checkboxcleared.gif").createImage();

  public ListNodeTableLabelProvider(ColumnViewer viewer, ChildElementTableFieldEditor owner) {
    super();
    this.viewer = viewer;
    this.owner = owner;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    if (columnIndex == 0) {
      // get the icon
      PropertyCollection collection = (PropertyCollection) element;
      NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(collection);
      Image iconImage = nodeDef.getIconImage();
      if (iconImage == null) {
        return JavaUI.getSharedImages().getImage("org.eclipse.jdt.ui.envvar_obj.gif");
      } else {
        return iconImage;
      }
    }
    AttributeHelper helper = getHelper(columnIndex);

    if (helper != null && helper.getType() == Boolean.class) {
      String columnText = getColumnTextInternal(element, helper);
      if (Boolean.parseBoolean(columnText)) {
        return checkedImage;
      } else {
        return notcheckedImage;
      }
    }

    return null;
  }

  @Override
  public String getColumnText(Object element, int columnIndex) {
    AttributeHelper data = getHelper(columnIndex);

    PropertyCollection collection = (PropertyCollection) element;
    NestedDefinition nodeDef = AbstractChildElementFieldEditor.getNodeDef(collection);

    // In a tree, if the row's definition has no attribute with the column helper's id and this is
    // column 0, the element label is shown instead of a value.
    if (nodeDef != null && data != null && viewer instanceof TreeViewer) {
      AbstractComponentMeta service = (AbstractComponentMeta) nodeDef.getService(AbstractComponentMeta.class);
      if (service != null) {
        AttributeHelper attribute = service.getAttribute(data.getId());
        if (attribute == null && columnIndex == 0) {
          return AbstractChildElementFieldEditor.getNestedElementLabel(nodeDef, collection);
        }
      }
    }

    // Columns without a helper show the element label.
    if (data == null) {
      return AbstractChildElementFieldEditor.getNestedElementLabel(nodeDef, collection);
    }
    if (data.getType() == Boolean.class) {
      // Boolean columns show no text because getColumnImage draws their state.
      return "";
    } else {
      String columnTextInternal = getColumnTextInternal(element, data);
      // An empty value falls back to the element label only in column 0; other columns show the
      // empty string, and a null value always falls back.
      if (columnTextInternal != null && (columnTextInternal.length() != 0 || columnIndex != 0))
        return columnTextInternal;
      else
        return AbstractChildElementFieldEditor.getNestedElementLabel(nodeDef, collection);
    }
  }

  /**
   * Returns the value of the first property named like the helper's id in the adjusted collection,
   * or the empty string when there is none.
   */
  protected String getColumnTextInternal(Object element, AttributeHelper data) {
    String id = data.getId();
    PropertyCollection pc = (PropertyCollection) element;
    pc = owner.adjustCollectionToNested(pc);
    for (Property p : pc.getProperties()) {
      if (p.getName().equals(id)) {
        return p.getValue();
      }
    }
    return "";
  }

  /**
   * Reads the helper stored in the column's data for tree or table viewers; any other viewer type
   * yields null.
   */
  protected AttributeHelper getHelper(int columnIndex) {
    if (viewer instanceof TreeViewer) {
      TreeColumn column = ((TreeViewer) viewer).getTree().getColumn(columnIndex);
      AttributeHelper data = (AttributeHelper) column.getData();
      return data;
    }
    if (viewer instanceof TableViewer) {
      TableColumn column = ((TableViewer) viewer).getTable().getColumn(columnIndex);
      AttributeHelper data = (AttributeHelper) column.getData();
      return data;
    }
    return null;
  }

}
