package org.mule.tooling.ui.contribution.cors.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One header name an origin allows or exposes. A bean: the header tables' labels follow its value through the
 * change events.
 */
public class Header {

	private String value;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public Header(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		changeSupport.firePropertyChange("value", this.value, this.value = value);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
}
