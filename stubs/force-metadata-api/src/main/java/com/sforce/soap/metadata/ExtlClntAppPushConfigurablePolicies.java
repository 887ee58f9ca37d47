// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppPushConfigurablePolicies.
package com.sforce.soap.metadata;

public class ExtlClntAppPushConfigurablePolicies extends Metadata {
}
