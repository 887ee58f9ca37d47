// Stand-in for outside code: the Salesforce Metadata API binding of ValueSet.
package com.sforce.soap.metadata;

public class ValueSet extends Metadata {
}
