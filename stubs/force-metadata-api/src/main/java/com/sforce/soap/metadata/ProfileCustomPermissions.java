// Stand-in for outside code: the Salesforce Metadata API binding of ProfileCustomPermissions.
package com.sforce.soap.metadata;

public class ProfileCustomPermissions extends Metadata {
}
