/*
 * Lists the four content formats a batch can take, plain or zipped.
 */
package org.mule.extension.salesforce.api.bulk;

public enum BatchContentType {
  XML, JSON, ZIP_XML, ZIP_JSON
}
