package org.mule.tooling.dfl.ui.graphical.references.properties;

import java.util.List;
import java.util.Optional;

/**
 * The properties of a segment, looked up by class. Adding a property replaces the one of the same class.
 */
public class SegmentPropertyManager<T extends ISegmentProperty> {

	private final List<T> properties;

	public SegmentPropertyManager(List<T> properties) {
		this.properties = properties;
	}

	public List<T> getProperties() {
		return properties;
	}

	public boolean hasProperty(Class<? extends ISegmentProperty> propertyClass) {
		return properties.stream().anyMatch(propertyClass::isInstance);
	}

	public <X extends ISegmentProperty> Optional<X> getProperty(Class<X> propertyClass) {
		return properties.stream().filter(propertyClass::isInstance).map(propertyClass::cast).findFirst();
	}

	public void addProperty(T property) {
		properties.removeIf(property.getClass()::isInstance);
		properties.add(property);
	}
}
