// Stand-in for outside code: the Salesforce Metadata API binding of ChoiceListValue.
package com.sforce.soap.metadata;

public class ChoiceListValue extends Metadata {
}
