// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetCustomPermissions.
package com.sforce.soap.metadata;

public class PermissionSetCustomPermissions extends Metadata {
}
