// Stand-in for outside code: the Salesforce Metadata API binding of CustomValue.
package com.sforce.soap.metadata;

public class CustomValue extends Metadata {
}
