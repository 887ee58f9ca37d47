/*
 * Base class for field editors that keeps the attribute helper and a registry of IEditorComponent
 * behaviours keyed by API class. Listener and post-load hooks do nothing by default. getLocation
 * builds an error location from the parent page name and the helper caption.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.util.Optional;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.api.IEditorComponent;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.utils.TypeContainer;

public abstract class BaseAbstractFieldEditor implements IFieldEditor {
  
  protected final AttributeHelper attributeHelper;
  private final TypeContainer components = new TypeContainer();

  public BaseAbstractFieldEditor(AttributeHelper helper) {
    this.attributeHelper = helper;
  }

  @Override
  public boolean isDisposed() {
    // Counts as disposed when there is no control or the control is disposed.
    if (this.getControl() != null && !this.getControl().isDisposed()) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  public void addPropertyChangeListener(IPropertyValueChangeListener propertyListener) {
    // do nothing
  }
  
  @Override
  public void removeAllPropertyValueChangeListeners() {
    // do nothing
  }

  @Override
  public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
    // do nothing
  }

  @Override
  public AttributeHelper getHelper() {
    return this.attributeHelper;
  }

  public String getLocation() {
    // Needs getParentPage to return a page. For example, page "General" with caption "Host" gives
    // "General/Host".
    return getParentPage().getName() + "/" + getHelper().getCaption();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public <T extends IEditorComponent> Optional<T> getComponent(Class<T> clazz) {
    // Returns, as an Optional, whatever was registered under exactly this class through
    // registerComponent.
    return this.components.getType(clazz);
  }

  /**
   * @param clazz class to use as API
   * @param element element as implementation
   * @param <T> type 
   */
  public <T extends IEditorComponent> void registerComponent(Class<? super T> clazz, T element) {
    // The element is stored under the API class, which may be a supertype of its own class, so
    // lookups must use that same class.
    this.components.putType(clazz, element);
  }
}
