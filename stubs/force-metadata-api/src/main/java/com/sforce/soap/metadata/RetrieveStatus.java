// Stand-in for outside code: the Salesforce Metadata API binding of RetrieveStatus.
package com.sforce.soap.metadata;

public enum RetrieveStatus {
  Pending, InProgress, Succeeded, Failed
}
