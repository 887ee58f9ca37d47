// Stand-in for outside code: the Salesforce Metadata API binding of FlowTest.
package com.sforce.soap.metadata;

public class FlowTest extends Metadata {
}
