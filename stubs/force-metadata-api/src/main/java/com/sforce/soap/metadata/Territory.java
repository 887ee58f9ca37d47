// Stand-in for outside code: the Salesforce Metadata API binding of Territory.
package com.sforce.soap.metadata;

public class Territory extends Metadata {
}
