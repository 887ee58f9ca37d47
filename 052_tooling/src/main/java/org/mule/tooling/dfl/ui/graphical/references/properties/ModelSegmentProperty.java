/*
 * Holds the value type of one path segment; TreeReference adds one for each root, field or
 * attribute node it reads.
 */
package org.mule.tooling.dfl.ui.graphical.references.properties;

import org.mule.metadata.api.model.MetadataType;

/**
 * The type of the segment's value.
 */
public class ModelSegmentProperty implements ISegmentProperty {

	private final MetadataType model;

	public ModelSegmentProperty(MetadataType model) {
		this.model = model;
	}

	public MetadataType getModel() {
		return model;
	}
}
