// Stand-in for outside code: the Salesforce Metadata API binding of PicklistValue.
package com.sforce.soap.metadata;

public class PicklistValue extends Metadata {
}
