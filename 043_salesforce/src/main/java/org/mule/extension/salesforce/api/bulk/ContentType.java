package org.mule.extension.salesforce.api.bulk;

/**
 * Content type of a bulk job's data.
 */
public enum ContentType {
  XML, CSV, JSON, ZIP_XML, ZIP_CSV, ZIP_JSON
}
