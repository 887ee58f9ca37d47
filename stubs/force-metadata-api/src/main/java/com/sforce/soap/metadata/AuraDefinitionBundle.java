// Stand-in for outside code: the Salesforce Metadata API binding of AuraDefinitionBundle.
package com.sforce.soap.metadata;

public class AuraDefinitionBundle extends Metadata {
}
