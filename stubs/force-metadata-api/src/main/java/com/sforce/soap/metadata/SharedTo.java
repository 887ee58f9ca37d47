// Stand-in for outside code: the Salesforce Metadata API binding of SharedTo.
package com.sforce.soap.metadata;

public class SharedTo extends Metadata {
}
