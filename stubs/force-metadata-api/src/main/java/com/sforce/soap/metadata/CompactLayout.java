// Stand-in for outside code: the Salesforce Metadata API binding of CompactLayout.
package com.sforce.soap.metadata;

public class CompactLayout extends Metadata {
}
