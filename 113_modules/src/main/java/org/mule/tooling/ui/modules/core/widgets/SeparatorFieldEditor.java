/*
 * A field editor that only draws a horizontal separator line between attribute rows. It holds the
 * label, its enabled state and its parent page. Its listener, load, save and visitor methods do
 * nothing, so it never reads or writes node properties.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.beans.PropertyChangeListener;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class SeparatorFieldEditor implements IFieldEditor {

  private final AttributeHelper attributeHelper;
  private Label separator;
  private AttributesPropertyPage parentPage;

  public SeparatorFieldEditor(AttributeHelper attributeHelper, Composite parent) {
    this.attributeHelper = attributeHelper;
    // The label is built in the constructor, so getControl returns it from the start; the parent
    // is expected to use a GridLayout, since GridData is applied to the label.
    separator = createControl(parent);

  }

  private Label createControl(Composite parent) {
    Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);

    // The label spans three columns and grabs horizontal space, so the line fills a whole row of a
    // three-column grid such as the one SubGroup sets up.
    GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).span(3, 1).applyTo(separator);

    return separator;
  }

  @Override
  public AttributeHelper getHelper() {

    return attributeHelper;
  }

  @Override
  public Control getControl() {

    return separator;
  }

  @Override
  public boolean isEnabled() {

    return separator.isEnabled();
  }

  @Override
  public void setEnabled(boolean enabled) {
    separator.setEnabled(enabled);

  }

  @Override
  public void accept(IFieldEditorVisitor visitor) {

  }

  @Override
  public void addPropertyChangeListener(IPropertyValueChangeListener propertyListener) {


  }

  @Override
  public void removeAllPropertyValueChangeListeners() {

  }


  @Override
  public void setParentPage(AttributesPropertyPage attributesPropertyPage) {
    parentPage = attributesPropertyPage;

  }

  @Override
  public AttributesPropertyPage getParentPage() {

    return parentPage;
  }

  @Override
  public Control getContentControl() {

    // The separator label serves as both the outer control and the content control.
    return getControl();
  }

  @Override
  public boolean isDisposed() {

    // Reports disposed when the label is null or already disposed.
    if (separator != null && !separator.isDisposed())
      return false;

    return true;
  }

  @Override
  public void removePropertChangeListener(PropertyChangeListener listener) {


  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {


  }

  @Override
  public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {


  }

  @Override
  public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {


  }

  @Override
  public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {


  }

}
