package org.mule.tooling.ui.modules.core.widgets;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Control;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

/**
 * The editor of a "dummy" attribute: it shows nothing, and carries the attribute's value from load
 * to save so that a value written in the XML is kept.
 */
public class DummyFieldEditor implements IFieldEditor {

	private final AttributeHelper helper;
	private AttributesPropertyPage parentPage;
	private String value;

	public DummyFieldEditor(AttributeHelper helper) {
		this.helper = helper;
	}

	@Override
	public AttributeHelper getHelper() {
		return helper;
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		value = props.getProperty(helper.getId(), null);
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		if (value != null) {
			props.addProperty(helper.getId(), value);
		}
	}

	@Override
	public void postInitLoadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
	}

	@Override
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void removePropertChangeListener(PropertyChangeListener listener) {
	}

	@Override
	public void addPropertyChangeListener(IPropertyValueChangeListener listener) {
	}

	@Override
	public void removeAllPropertyValueChangeListeners() {
	}

	@Override
	public Control getControl() {
		return null;
	}

	@Override
	public Control getContentControl() {
		return null;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public void setEnabled(boolean enabled) {
	}

	@Override
	public void setParentPage(AttributesPropertyPage page) {
		this.parentPage = page;
	}

	@Override
	public AttributesPropertyPage getParentPage() {
		return parentPage;
	}

	/** It has no control, so the page loads it apart from the visible editors. */
	@Override
	public boolean isDisposed() {
		return true;
	}

	@Override
	public void accept(IFieldEditorVisitor visitor) {
	}
}
