// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetObjectPermissions.
package com.sforce.soap.metadata;

public class PermissionSetObjectPermissions extends Metadata {
}
