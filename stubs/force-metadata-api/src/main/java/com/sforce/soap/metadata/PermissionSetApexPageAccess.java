// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetApexPageAccess.
package com.sforce.soap.metadata;

public class PermissionSetApexPageAccess extends Metadata {
}
