package org.mule.extension.salesforce.api.bulk;

/**
 * How the batches of a bulk job are processed.
 */
public enum ConcurrencyMode {
  Parallel, Serial
}
