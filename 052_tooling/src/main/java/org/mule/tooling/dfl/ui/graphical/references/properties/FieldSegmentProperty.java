package org.mule.tooling.dfl.ui.graphical.references.properties;

import org.mule.metadata.api.model.ObjectFieldType;

/**
 * The object field the segment selects.
 */
public class FieldSegmentProperty implements ISegmentProperty {

	private final ObjectFieldType field;

	public FieldSegmentProperty(ObjectFieldType field) {
		this.field = field;
	}

	public ObjectFieldType getField() {
		return field;
	}

	public boolean isRequired() {
		return field.isRequired();
	}

	/**
	 * True when the field's key declares attributes (an XML element with attributes).
	 */
	public boolean hasAttributes() {
		return !field.getKey().getAttributes().isEmpty();
	}
}
