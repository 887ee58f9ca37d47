// Stand-in for outside code: the Salesforce Metadata API binding of FlowScreenField.
package com.sforce.soap.metadata;

public class FlowScreenField extends Metadata {
}
