// Stand-in for outside code: the Salesforce Metadata API binding of CustomObject.
package com.sforce.soap.metadata;

public class CustomObject extends Metadata {
}
