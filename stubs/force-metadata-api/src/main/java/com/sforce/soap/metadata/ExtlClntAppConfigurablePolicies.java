// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppConfigurablePolicies.
package com.sforce.soap.metadata;

public class ExtlClntAppConfigurablePolicies extends Metadata {
}
