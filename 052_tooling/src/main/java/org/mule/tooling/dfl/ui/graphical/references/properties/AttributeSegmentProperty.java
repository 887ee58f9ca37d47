package org.mule.tooling.dfl.ui.graphical.references.properties;

/**
 * Whether the segment selects an attribute ({@code .@name}) rather than a field. Built without an argument, it marks
 * an attribute.
 */
public class AttributeSegmentProperty implements ISegmentProperty {

	private final boolean attribute;

	public AttributeSegmentProperty() {
		this(true);
	}

	public AttributeSegmentProperty(boolean attribute) {
		this.attribute = attribute;
	}

	public boolean isAttribute() {
		return attribute;
	}
}
