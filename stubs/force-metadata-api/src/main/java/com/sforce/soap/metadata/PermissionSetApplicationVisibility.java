// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetApplicationVisibility.
package com.sforce.soap.metadata;

public class PermissionSetApplicationVisibility extends Metadata {
}
