/*
 * The contract for one attribute editor on a property page. loadFrom fills the editor from a
 * node's property map and saveTo writes it back. postInitLoadFrom runs once all editors are added
 * and loaded. Changes reach listeners registered through either addPropertyChangeListener
 * overload, and the SWT control is exposed for layout. accept lets a visitor dispatch on the
 * editor's concrete type.
 */
package org.mule.tooling.ui.modules.core.widgets;

import java.beans.PropertyChangeListener;
import java.util.Optional;

import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.api.IEditorComponent;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public interface IFieldEditor {
	AttributeHelper getHelper();
	
	void loadFrom(IMessageFlowNode node, PropertyCollectionMap props);
	
	void saveTo(IMessageFlowNode node, PropertyCollectionMap props);
	
	void addPropertyChangeListener(PropertyChangeListener listener);
	
	void removePropertChangeListener(PropertyChangeListener listener);
	
	Control getControl();
	
	boolean isEnabled();
	
	void setEnabled(boolean enabled);
	
	void setParentPage(AttributesPropertyPage page);
	
	AttributesPropertyPage getParentPage();

	Control getContentControl();
	
	boolean isDisposed();
	
	void accept(IFieldEditorVisitor visitor);

	/**
	 * The only bulk removal for this listener kind is removeAllPropertyValueChangeListeners below.
	 */
	void addPropertyChangeListener(IPropertyValueChangeListener propertyValueChangeListener);

	void removeAllPropertyValueChangeListeners();
	
	/**
	 * Called after all editors added to editor and loadFrom called
	 */
	void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props);
	
	/**
	 * By default no component of any class is offered; editors that hold parts override this to
	 * expose them.
	 */
	default <T extends IEditorComponent> Optional<T> getComponent(Class<T> clazz) {
		return Optional.empty();
	}

}
