package org.mule.tooling.client.metadata;

/**
 * Origin a metadata type was built from: schema, example, RAML or weave.
 */
public enum MetadataTypeOrigin {
  SCHEMA,
  EXAMPLE,
  RAML,
  WEAVE
}
