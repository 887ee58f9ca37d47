// Stand-in for outside code: the Salesforce Metadata API binding of OauthCustomScope.
package com.sforce.soap.metadata;

public class OauthCustomScope extends Metadata {
}
