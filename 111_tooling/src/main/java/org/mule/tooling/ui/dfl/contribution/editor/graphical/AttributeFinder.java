/*
 * Looks up, among the attributes declared on a key, the first named attribute whose name equals
 * the local part of a segment's qualified name.
 */
package org.mule.tooling.ui.dfl.contribution.editor.graphical;

import java.util.Optional;

import org.mule.tooling.dfl.dFL.Attribute;
import org.mule.tooling.dfl.dFL.AttributeElement;
import org.mule.tooling.dfl.dFL.Attributes;
import org.mule.tooling.dfl.dFL.Key;
import org.mule.tooling.dfl.ui.graphical.references.ISegment;

/**
 *
 * Find specific attribute by a given key
 *
 */
public class AttributeFinder {

  public static Optional<AttributeElement> findAttribute(Key key, ISegment attributeSegment) {
    Attributes attributes = key.getAttributes();
    if (attributes != null) {
      // Only Attribute instances can match, so other AttributeElement kinds and attributes with a
      // null name are skipped; findFirst keeps the earliest match when names repeat, and a key
      // with no attribute list gives an empty result.
      Optional<AttributeElement> findResult = attributes.getAttributes().stream().filter(attr -> {
        boolean isTheSameAttribute = false;
        if (attr instanceof Attribute) {
          String name = ((Attribute) attr).getName();
          isTheSameAttribute = name != null && name.equals(attributeSegment.getQName().getLocalPart());
        }
        return isTheSameAttribute;
      }).findFirst();
      return findResult;
    }
    return Optional.empty();
  }

}
