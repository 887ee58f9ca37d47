// Stand-in for outside code: the Salesforce Metadata API binding of EntitlementSettings.
package com.sforce.soap.metadata;

public class EntitlementSettings extends Metadata {
}
