package org.mule.extension.salesforce.api.bulk;

/**
 * State of a Bulk API v1 job.
 */
public enum JobStateEnum {
  Open, Closed, Aborted, Failed, UploadComplete, InProgress, JobComplete
}
