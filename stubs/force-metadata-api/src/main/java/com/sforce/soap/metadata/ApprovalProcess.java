// Stand-in for outside code: the Salesforce Metadata API binding of ApprovalProcess.
package com.sforce.soap.metadata;

public class ApprovalProcess extends Metadata {
}
