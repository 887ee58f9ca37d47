// Stand-in for outside code: the Salesforce Metadata API binding of EntitlementTemplate.
package com.sforce.soap.metadata;

public class EntitlementTemplate extends Metadata {
}
