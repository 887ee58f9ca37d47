/*
 * Lays out the child attributes of an HCompositeHelper side by side in one row, each in its own
 * inner container, with an optional caption label in front. createComposite gives the row one grid
 * column per child and asks the new-editor callback to build each child's editor into its
 * container. Those editors are returned together with the row composite as CompositeAndItsParts.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AbstractCompositeAttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.HCompositeHelper;

public class HContainer extends AbstractCompositeEditor {

  public HContainer(AttributeContext context, AttributeHelper atr, Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
    super(atr, gr, agroup, newEditorCallback);
  }

  @Override
  public AbstractCompositeAttributeHelper getHelper() {
    return (AbstractCompositeAttributeHelper) super.getHelper();
  }

  @Override
  protected CompositeAndItsParts createComposite(Composite gr, AttributeGroup agroup, SwitchEditor.NewEditorCallback newEditorCallback) {
    List<IFieldEditor> compositeParts = new ArrayList<IFieldEditor>();
    // The row fills three parent columns; a caption label takes the first and leaves two. For
    // example, caption "Range" gives span 2, while no caption gives span 3.
    int horizontalSpan = 3;
    if (StringUtils.isNotEmpty(attributeHelper.getCaption())) {
      Label label = new Label(gr, SWT.NULL);
      label.setText(getCaptionLabelText(attributeHelper.getCaption()));
      horizontalSpan = 2;
    }
    Composite composite = new Composite(gr, SWT.NONE);
    List<AttributeHelper> children = getHelper().getChildren();
    GridDataFactory.fillDefaults().grab(true, false).span(horizontalSpan, 1).applyTo(composite);
    // The helper must be an HCompositeHelper, since it supplies the equal-width, per-child fill
    // and margin settings.
    HCompositeHelper compositeHelper = (HCompositeHelper) attributeHelper;
    // One column per child keeps every child on a single row; three children give a three-column
    // grid.
    GridLayoutFactory.fillDefaults().numColumns(children.size()).equalWidth(compositeHelper.isEqualWidth()).margins(0, 0).spacing(0, 0).applyTo(composite);
    for (AttributeHelper childAttributeHelper : children) {
      Composite innerElementContainer = new Composite(composite, SWT.NONE);
      // Only children the helper marks as fill-horizontal stretch; the others keep their natural
      // width.
      if (compositeHelper.isFillHorizontal(childAttributeHelper.getId())) {
        innerElementContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      }
      // Three columns per inner container let a child editor that spans three columns, as the
      // composite editors here do, fill it.
      GridLayoutFactory.fillDefaults().numColumns(3).margins(compositeHelper.getMarginWidth(), compositeHelper.getMarginHeight()).spacing(0, 0).
        applyTo(innerElementContainer);
      compositeParts.add(newEditorCallback.create(innerElementContainer, childAttributeHelper, agroup));
    }
    composite.layout();
    return new CompositeAndItsParts(composite, compositeParts);
  }

  /**
   * Appends a colon unless one is already there: "Name" becomes "Name:", and "Name:" stays as it
   * is. The caller checks that the caption is not empty.
   */
  private String getCaptionLabelText(String caption) {
    if (!caption.endsWith(":")) {
      return caption + ":";
    } else {
      return caption;
    }
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }
}
