// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetRecordTypeVisibility.
package com.sforce.soap.metadata;

public class PermissionSetRecordTypeVisibility extends Metadata {
}
