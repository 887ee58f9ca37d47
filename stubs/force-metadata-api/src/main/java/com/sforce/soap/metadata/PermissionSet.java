// Stand-in for outside code: the Salesforce Metadata API binding of PermissionSet.
package com.sforce.soap.metadata;

public class PermissionSet extends Metadata {
}
