// Stand-in for outside code: the Salesforce Metadata API binding of SharingSet.
package com.sforce.soap.metadata;

public class SharingSet extends Metadata {
}
