// Stand-in for outside code: the Salesforce Metadata API binding of EntitlementProcess.
package com.sforce.soap.metadata;

public class EntitlementProcess extends Metadata {
}
