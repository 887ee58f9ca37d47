// Stand-in for outside code: the Salesforce Metadata API binding of Territory2Type.
package com.sforce.soap.metadata;

public class Territory2Type extends Metadata {
}
