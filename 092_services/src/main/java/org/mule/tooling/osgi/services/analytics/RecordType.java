package org.mule.tooling.osgi.services.analytics;

/**
 * Whether a record stands alone or is one of several sharing a correlation id.
 */
public enum RecordType {
  SINGLE, CORRELATED
}
