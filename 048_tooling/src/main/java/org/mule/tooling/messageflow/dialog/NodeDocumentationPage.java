/*
 * Provides a Notes page that edits a node's free-text description. loadFrom copies the description
 * into value, and saveTo writes value back to the node. The text field mirrors value in both
 * directions. Widgets are built lazily on the first paint, so loadFrom can run before the field
 * exists; value buffers the text until createContent copies it in.
 */
package org.mule.tooling.messageflow.dialog;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mule.tooling.messageflow.module.CustomPageComposite;
import org.mule.tooling.messageflow.module.ICustomPage;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.widgets.IMessageLogger;
import org.mule.tooling.ui.widgets.util.ThemeUtils;

public class NodeDocumentationPage
    implements ICustomPage {

  private static final String NOTES_DESCRPIPTION = "Global element documentation";
  private static final String NOTES_TITLE = "Notes";
  /**
   * The single holder of the text between load, editing and save; saveTo reads only this, never
   * the widget.
   */
  private String value;
  private Text txtDescription;
  private Group docGroup;


  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    // A null description becomes an empty string. The field is updated only if it was already
    // built.
    value = StringUtils.defaultString(node.getDescription());
    if (txtDescription != null) {
      updateTextFieldFromValue();
    }
  }

  public void updateTextFieldFromValue() {
    txtDescription.setText(StringUtils.defaultString(value));
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap updated) {
    // Skips writing when both old and new text are empty, so a node without a description is not
    // given an empty one.
    if (StringUtils.isEmpty(node.getDescription()) && StringUtils.isEmpty(value)) {
      return;
    }
    node.setDescription(value);
  }

  @Override
  public String getTitle() {
    return NOTES_TITLE;
  }

  @Override
  public String getDescription() {
    return NOTES_DESCRPIPTION;
  }

  @Override
  public boolean accepts(IMessageFlowNode node) {
    // Whether the page applies is left entirely to the node's definition.
    return node.getDefinition().getAllowsDescription();
  }


  @Override
  public CustomPageComposite createControl(Composite parent) {
    final CustomPageComposite documentionPage = new CustomPageComposite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(1, false);
    documentionPage.setLayout(layout);

    documentionPage.addPaintListener(new PaintListener() {

      @Override
      public void paintControl(PaintEvent e) {
        // Content is built on the first paint; the null check stops later paints from building it
        // again.
        if (txtDescription == null) {
          createContent(documentionPage);
        }
      }
    });

    return documentionPage;
  }

  private void createContent(Composite parent) {
    docGroup = new Group(parent, SWT.NONE);
    GridLayout docLayout = new GridLayout(1, false);
    docLayout.horizontalSpacing = 10;
    docGroup.setLayout(docLayout);
    docGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

    Label descLabel = new Label(docGroup, SWT.NONE);
    descLabel.setText("Use this area to document all the relevant information related to this element");
    descLabel.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));

    txtDescription = new Text(docGroup, SWT.MULTI | SWT.WRAP | SWT.BORDER);
    txtDescription.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Each edit copies the text into value at once, so saveTo sees the latest typing.
        value = txtDescription.getText();
      }
    });
    GridData data = new GridData(GridData.FILL_BOTH);
    data.heightHint = 250;
    txtDescription.setLayoutData(data);
    txtDescription.setTextLimit(1000);
    // Fills in any text loaded before the widgets existed.
    updateTextFieldFromValue();

    // A full relayout is needed because children are added after the parent has already been
    // shown.
    parent.layout(true, true);

    ThemeUtils.setCssId(parent, "notesDocumentationPage");
  }

  @Override
  public void setMessageLogger(IMessageLogger messageLogger) {}
}
