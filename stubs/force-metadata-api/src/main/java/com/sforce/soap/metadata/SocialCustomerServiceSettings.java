// Stand-in for outside code: the Salesforce Metadata API binding of SocialCustomerServiceSettings.
package com.sforce.soap.metadata;

public class SocialCustomerServiceSettings extends Metadata {
}
