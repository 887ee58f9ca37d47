package org.mule.tooling.properties.views.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.mule.tooling.messageflow.dialog.IHost;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;

public interface IMessageFlowEntityUIEditor extends IMessageFlowNodePropertyManager {

    void loadEditorPropertiesInformation();

    void postInit();

    /**
     * In AbstractPropertiesUIEditor this stays null until createControl has built the tabs.
     */
    IHost getPageHost();

    Control createControl(Composite parent);

    /**
     * True when any field editor on the host's pages reports that a save must be forced.
     */
    boolean hasToForceSave();

    /**
     * IPropertyValueChangeListener allows an external entity to get notified if a property of this entity changes.
     * Implementations of {@code IMessageFlowEntityUIEditor} should iterate over their editors and add the listener
     * accordingly
     * @param propertyListener the listener of the property change
     */
    void addPropertyValueChangedListener(IPropertyValueChangeListener propertyListener);

    /**
     * This method should remove all the registered property change listeners added to the editors of this properties editor
     * @see #addPropertyValueChangedListener(org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener)
     */
    void removeAllPropertyValueChangeListeners();

    /**
     * Releases the implementation's references. In AbstractPropertiesUIEditor this is only the
     * flow editor reference.
     */
    void dispose();

}
