// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetFieldPermissions.
package com.sforce.soap.metadata;

public class PermissionSetFieldPermissions extends Metadata {
}
