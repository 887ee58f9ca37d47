// Stand-in for outside code: the Salesforce Metadata API binding of FlowStageStep.
package com.sforce.soap.metadata;

public class FlowStageStep extends Metadata {
}
