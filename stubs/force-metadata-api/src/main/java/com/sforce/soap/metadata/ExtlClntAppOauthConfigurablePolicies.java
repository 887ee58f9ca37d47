// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppOauthConfigurablePolicies.
package com.sforce.soap.metadata;

public class ExtlClntAppOauthConfigurablePolicies extends Metadata {
}
