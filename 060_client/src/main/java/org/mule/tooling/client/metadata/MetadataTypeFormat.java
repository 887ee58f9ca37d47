/*
 * Lists the data formats a metadata type may be described in.
 */
package org.mule.tooling.client.metadata;

public enum MetadataTypeFormat {
  APPLICATION_XML,
  APPLICATION_CSV,
  APPLICATION_JAVA,
  APPLICATION_JSON,
  APPLICATION_EXCEL,
  APPLICATION_FIXED_WIDTH,
  APPLICATION_FLAT_FILE,
  APPLICATION_COPYBOOK,
  APPLICATION_WEAVE
}
