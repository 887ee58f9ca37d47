// Stand-in for outside code: the Salesforce Metadata API binding of ValueSetValuesDefinition.
package com.sforce.soap.metadata;

public class ValueSetValuesDefinition extends Metadata {
}
