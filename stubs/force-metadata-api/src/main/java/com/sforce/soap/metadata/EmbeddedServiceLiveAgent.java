// Stand-in for outside code: the Salesforce Metadata API binding of EmbeddedServiceLiveAgent.
package com.sforce.soap.metadata;

public class EmbeddedServiceLiveAgent extends Metadata {
}
