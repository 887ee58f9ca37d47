// Stand-in for outside code: the Salesforce Metadata API binding of SamlSsoConfig.
package com.sforce.soap.metadata;

public class SamlSsoConfig extends Metadata {
}
