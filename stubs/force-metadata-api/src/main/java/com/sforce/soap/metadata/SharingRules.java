// Stand-in for outside code: the Salesforce Metadata API binding of SharingRules.
package com.sforce.soap.metadata;

public class SharingRules extends Metadata {
}
