/*
 * Shows one of two child editors in a stacked panel while keeping both loaded, saved and listened
 * to as a single field. The constructor asks the supplied callback to build one editor per child
 * attribute of the switch helper, each on its own stack page, and shows the first page. Load,
 * save, listener and parent-page calls go to both children. Control and parent-page queries go
 * only to the editor at the current index.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeListener;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeGroup;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.SwitchAttributeHelper;

public class SwitchEditor extends BaseAbstractFieldEditor {

  /**
   * Lets the caller decide which editor type is built for each child attribute; the editor must be
   * created inside the given composite so it lands on a stack page.
   */
  public interface NewEditorCallback {

    IFieldEditor create(Composite gr, AttributeHelper atr, AttributeGroup attrGroup);

  }

  /**
   * Exactly two slots, filled in child order by the constructor; the fan-out methods below assume
   * both are non-null.
   */
  private final IFieldEditor[] compositeParts = new IFieldEditor[2];

  /**
   * Index into compositeParts of the editor whose controls are reported; it starts at 0 to match
   * the page the constructor puts on top.
   */
  private int currentEditor = 0;

  public SwitchEditor(AttributeContext ctx, final AttributeHelper atr, final Composite gr, final AttributeGroup agroup,
                      NewEditorCallback newEditorCallback) {
    super(atr);

    // getHelper casts to SwitchAttributeHelper, so the helper must be of that type; the loop below
    // also needs at least two children or get(i) throws.
    List<AttributeHelper> children = getHelper().getChildren();

    Composite stack = new Composite(gr, SWT.NONE);
    StackLayout layout = new StackLayout();
    stack.setLayout(layout);
    // The stack fills three columns of the enclosing grid and grows only horizontally.
    GridData gridData = GridDataFactory.fillDefaults().grab(true, false).span(3, 1).create();
    stack.setLayoutData(gridData);

    Composite firstControl = null;
    for (int i = 0; i < 2; i++) {
      AttributeHelper childAttributeHelper = children.get(i);
      // Each child gets its own three-column page so its label and field layout match the
      // surrounding grid.
      Composite parent = new Composite(stack, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(3).applyTo(parent);
      GridDataFactory.fillDefaults().grab(true, false).span(3, 1).applyTo(parent);
      if (i == 0) {
        firstControl = parent;
      }
      IFieldEditor childEditor = newEditorCallback.create(parent, childAttributeHelper, agroup);
      compositeParts[i] = childEditor;
    }

    // StackLayout shows only topControl, and layout() must run after setting it for the first
    // child's page to become visible.
    layout.topControl = firstControl;
    stack.layout();
  }

  @Override
  public SwitchAttributeHelper getHelper() {
    return (SwitchAttributeHelper) super.getHelper();
  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    // The hidden child is loaded too, so both pages hold current values whichever one is on top.
    for (IFieldEditor editor : compositeParts) {
      editor.loadFrom(node, props);
    }
  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
    // Both children write their properties, including the one not on top.
    for (IFieldEditor editor : compositeParts)
      editor.saveTo(node, props);
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    for (IFieldEditor editor : compositeParts)
      editor.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertChangeListener(PropertyChangeListener listener) {
    for (IFieldEditor editor : compositeParts)
      editor.removePropertChangeListener(listener);
  }

  private IFieldEditor currentEditor() {
    return compositeParts[currentEditor];
  }

  @Override
  public Control getControl() {
    return currentEditor().getControl();
  }

  @Override
  public boolean isEnabled() {
    // Always reports enabled, and setEnabled ignores its argument.
    return true;
  }

  @Override
  public void setEnabled(boolean enabled) {

  }

  @Override
  public void setParentPage(AttributesPropertyPage attributesPropertyPage) {
    for (IFieldEditor ch : compositeParts) {
      ch.setParentPage(attributesPropertyPage);
    }
  }

  @Override
  public AttributesPropertyPage getParentPage() {
    return currentEditor().getParentPage();
  }

  @Override
  public Control getContentControl() {
    return currentEditor().getContentControl();
  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {
    visitor.visit(this);
  }
}
