// Stand-in for outside code: the Salesforce Metadata API binding of FlowOrchestratedStage.
package com.sforce.soap.metadata;

public class FlowOrchestratedStage extends Metadata {
}
