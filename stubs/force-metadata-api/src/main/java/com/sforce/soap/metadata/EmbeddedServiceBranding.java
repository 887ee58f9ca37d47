// Stand-in for outside code: the Salesforce Metadata API binding of EmbeddedServiceBranding.
package com.sforce.soap.metadata;

public class EmbeddedServiceBranding extends Metadata {
}
