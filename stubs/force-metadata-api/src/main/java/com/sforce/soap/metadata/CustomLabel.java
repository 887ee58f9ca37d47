// Stand-in for outside code: the Salesforce Metadata API binding of CustomLabel.
package com.sforce.soap.metadata;

public class CustomLabel extends Metadata {
}
