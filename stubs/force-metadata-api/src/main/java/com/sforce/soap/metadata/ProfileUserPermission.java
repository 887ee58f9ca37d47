// Stand-in for outside code: the Salesforce Metadata API binding of ProfileUserPermission.
package com.sforce.soap.metadata;

public class ProfileUserPermission extends Metadata {
}
