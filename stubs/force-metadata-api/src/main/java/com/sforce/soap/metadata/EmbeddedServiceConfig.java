// Stand-in for outside code: the Salesforce Metadata API binding of EmbeddedServiceConfig.
package com.sforce.soap.metadata;

public class EmbeddedServiceConfig extends Metadata {
}
