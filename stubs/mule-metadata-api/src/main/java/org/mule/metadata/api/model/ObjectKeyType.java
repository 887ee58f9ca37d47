// Stand-in for outside code: org.mule.metadata.api.model.ObjectKeyType, with the members its callers use.
package org.mule.metadata.api.model;

import javax.xml.namespace.QName;

/** The key of an object field. */
public interface ObjectKeyType extends MetadataType {

  /** Keys carry no format of their own. */
  @Override
  default MetadataFormat getMetadataFormat() {
    return MetadataFormat.JAVA;
  }

  /** The XML attributes of the key's element; a key of other formats has none. */
  default java.util.Collection<AttributeFieldType> getAttributes() {
    return java.util.Collections.emptyList();
  }

  QName getName();

  /** Whether the key matches field names by a pattern; the keys made here are all names. */
  default boolean isPattern() {
    return false;
  }

  /** The description of the key; none by default. */
  default java.util.Optional<String> getDescription() {
    return java.util.Optional.empty();
  }

  /** Whether the key is a plain name (rather than a pattern of names); the stand-in's keys all are. */
  default boolean isName() {
    return true;
  }
}
