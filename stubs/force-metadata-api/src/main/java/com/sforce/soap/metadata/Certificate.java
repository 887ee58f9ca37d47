// Stand-in for outside code: the Salesforce Metadata API binding of Certificate.
package com.sforce.soap.metadata;

public class Certificate extends Metadata {
}
