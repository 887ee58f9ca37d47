// Stand-in for outside code: the Salesforce Metadata API binding of SharingGuestRule.
package com.sforce.soap.metadata;

public class SharingGuestRule extends Metadata {
}
