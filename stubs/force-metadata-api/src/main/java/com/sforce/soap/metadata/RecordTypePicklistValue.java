// Stand-in for outside code: the Salesforce Metadata API binding of RecordTypePicklistValue.
package com.sforce.soap.metadata;

public class RecordTypePicklistValue extends Metadata {
}
