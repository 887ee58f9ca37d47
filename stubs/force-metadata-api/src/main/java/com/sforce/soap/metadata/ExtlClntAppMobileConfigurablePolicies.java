// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppMobileConfigurablePolicies.
package com.sforce.soap.metadata;

public class ExtlClntAppMobileConfigurablePolicies extends Metadata {
}
