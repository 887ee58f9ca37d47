// Stand-in for outside code: the Salesforce Metadata API binding of ChoiceList.
package com.sforce.soap.metadata;

public class ChoiceList extends Metadata {
}
