// Stand-in for outside code: the Salesforce Metadata API binding of ManageableState.
package com.sforce.soap.metadata;

public enum ManageableState {
  released, deleted, deprecated, installed, beta, unmanaged, deprecatedEditable, installedEditable
}
