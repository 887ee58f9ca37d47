// Stand-in for outside code: the Salesforce Metadata API binding of FlowStart.
package com.sforce.soap.metadata;

public class FlowStart extends Metadata {
}
