// Stand-in for outside code: the Salesforce Metadata API binding of Territory2.
package com.sforce.soap.metadata;

public class Territory2 extends Metadata {
}
