// Stand-in for outside code: the Salesforce Metadata API binding of StandardValueSet.
package com.sforce.soap.metadata;

public class StandardValueSet extends Metadata {
}
