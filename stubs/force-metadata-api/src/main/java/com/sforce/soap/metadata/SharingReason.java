// Stand-in for outside code: the Salesforce Metadata API binding of SharingReason.
package com.sforce.soap.metadata;

public class SharingReason extends Metadata {
}
