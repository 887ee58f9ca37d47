// Stand-in for outside code: the Salesforce Metadata API binding of CustomPermission.
package com.sforce.soap.metadata;

public class CustomPermission extends Metadata {
}
