package org.mule.extension.salesforce.api.utility;

/**
 * How a field of a matched record differs from the record it was compared with; the names are those of the web
 * service.
 */
public enum DifferenceType {
  DIFFERENT, NULL, SAME, SIMILAR
}
