// Stand-in for outside code: the Salesforce Metadata API binding of OauthTokenExchangeHandler.
package com.sforce.soap.metadata;

public class OauthTokenExchangeHandler extends Metadata {
}
