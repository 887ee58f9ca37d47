// Stand-in for outside code: the Salesforce Metadata API binding of ProfileObjectPermissions.
package com.sforce.soap.metadata;

public class ProfileObjectPermissions extends Metadata {
}
