// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetApexClassAccess.
package com.sforce.soap.metadata;

public class PermissionSetApexClassAccess extends Metadata {
}
