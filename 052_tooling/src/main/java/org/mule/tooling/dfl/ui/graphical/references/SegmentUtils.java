/*
 * Helper checks on segments, based on the properties they carry.
 */
package org.mule.tooling.dfl.ui.graphical.references;

import java.util.Optional;

import org.mule.metadata.api.model.SimpleType;
import org.mule.tooling.dfl.ui.graphical.references.properties.AttributeSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.FieldSegmentProperty;
import org.mule.tooling.dfl.ui.graphical.references.properties.ModelSegmentProperty;

public class SegmentUtils {

  private SegmentUtils() {
  }

  public static boolean isTextElement(ISegment segment) {

    Optional<AttributeSegmentProperty> attributeProperty = segment.getProperty(AttributeSegmentProperty.class);
    Optional<ModelSegmentProperty> modelProperty = segment.getProperty(ModelSegmentProperty.class);
    Optional<FieldSegmentProperty> fieldProperty = segment.getProperty(FieldSegmentProperty.class);

    // True only when all three properties are present and the segment is marked as not an
    // attribute, has a SimpleType model and a field with attributes; a missing property counts as
    // false.
    if (attributeProperty.map(p -> !p.isAttribute()).orElse(false) &&
      modelProperty.map(p -> p.getModel() instanceof SimpleType).orElse(false) &&
      fieldProperty.map(p -> p.hasAttributes()).orElse(false)) {
      return true;
    }
    return false;
  }
}
