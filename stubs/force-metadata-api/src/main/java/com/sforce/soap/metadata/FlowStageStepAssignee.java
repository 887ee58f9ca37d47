// Stand-in for outside code: the Salesforce Metadata API binding of FlowStageStepAssignee.
package com.sforce.soap.metadata;

public class FlowStageStepAssignee extends Metadata {
}
