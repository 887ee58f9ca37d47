// Stand-in for outside code: the Salesforce Metadata API binding of EmbeddedServiceFlowConfig.
package com.sforce.soap.metadata;

public class EmbeddedServiceFlowConfig extends Metadata {
}
