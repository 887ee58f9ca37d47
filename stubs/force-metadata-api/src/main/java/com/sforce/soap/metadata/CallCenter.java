// Stand-in for outside code: the Salesforce Metadata API binding of CallCenter.
package com.sforce.soap.metadata;

public class CallCenter extends Metadata {
}
