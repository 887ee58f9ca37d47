// Stand-in for outside code: the Salesforce Metadata API binding of RecordType.
package com.sforce.soap.metadata;

public class RecordType extends Metadata {
}
