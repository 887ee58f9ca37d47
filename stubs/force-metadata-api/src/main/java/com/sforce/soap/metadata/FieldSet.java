// Stand-in for outside code: the Salesforce Metadata API binding of FieldSet.
package com.sforce.soap.metadata;

public class FieldSet extends Metadata {
}
