// Stand-in for outside code: the Salesforce Metadata API binding of IdentityProviderSettings.
package com.sforce.soap.metadata;

public class IdentityProviderSettings extends Metadata {
}
