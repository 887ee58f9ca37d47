package org.mule.extension.salesforce.api.bulk;

/**
 * State of a Bulk API v1 batch.
 */
public enum BatchStateEnum {
  Queued, InProgress, Completed, Failed, NotProcessed
}
