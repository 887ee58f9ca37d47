package org.mule.tooling.ui.contribution.cors.model;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One HTTP method an origin allows, by its name (a MethodType's). A bean: the method table's label follows its
 * type through the change events.
 */
public class Method {

	private String type;

	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public Method(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		changeSupport.firePropertyChange("type", this.type, this.type = type);
	}

	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}
}
