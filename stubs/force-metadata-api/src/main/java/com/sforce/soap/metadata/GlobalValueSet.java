// Stand-in for outside code: the Salesforce Metadata API binding of GlobalValueSet.
package com.sforce.soap.metadata;

public class GlobalValueSet extends Metadata {
}
