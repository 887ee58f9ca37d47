// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetUserPermission.
package com.sforce.soap.metadata;

public class PermissionSetUserPermission extends Metadata {
}
