// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSetTabSetting.
package com.sforce.soap.metadata;

public class PermissionSetTabSetting extends Metadata {
}
