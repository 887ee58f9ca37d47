// Stand-in for outside code: the Salesforce Metadata API binding of FlowCategory.
package com.sforce.soap.metadata;

public class FlowCategory extends Metadata {
}
