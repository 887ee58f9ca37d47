// Stand-in for outside code: the Salesforce Metadata API binding of BusinessProcess.
package com.sforce.soap.metadata;

public class BusinessProcess extends Metadata {
}
