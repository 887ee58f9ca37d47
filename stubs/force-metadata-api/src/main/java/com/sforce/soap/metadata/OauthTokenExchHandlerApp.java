// Stand-in for outside code: the Salesforce Metadata API binding of OauthTokenExchHandlerApp.
package com.sforce.soap.metadata;

public class OauthTokenExchHandlerApp extends Metadata {
}
