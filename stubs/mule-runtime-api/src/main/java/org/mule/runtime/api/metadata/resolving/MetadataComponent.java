// Stand-in for outside code: org.mule.runtime.api.metadata.resolving.MetadataComponent, with the members its callers use.
package org.mule.runtime.api.metadata.resolving;

/** The part of a component that metadata resolving is about. */
public enum MetadataComponent {
  KEYS, COMPONENT, INPUT, OUTPUT_PAYLOAD, OUTPUT_ATTRIBUTES, ENTITY
}
