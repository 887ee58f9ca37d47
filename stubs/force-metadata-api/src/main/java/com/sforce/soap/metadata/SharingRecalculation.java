// Stand-in for outside code: the Salesforce Metadata API binding of SharingRecalculation.
package com.sforce.soap.metadata;

public class SharingRecalculation extends Metadata {
}
