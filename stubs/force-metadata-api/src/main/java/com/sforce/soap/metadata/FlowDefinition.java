// Stand-in for outside code: the Salesforce Metadata API binding of FlowDefinition.
package com.sforce.soap.metadata;

public class FlowDefinition extends Metadata {
}
