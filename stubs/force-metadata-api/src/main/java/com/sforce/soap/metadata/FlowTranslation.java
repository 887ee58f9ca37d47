// Stand-in for outside code: the Salesforce Metadata API binding of FlowTranslation.
package com.sforce.soap.metadata;

public class FlowTranslation extends Metadata {
}
