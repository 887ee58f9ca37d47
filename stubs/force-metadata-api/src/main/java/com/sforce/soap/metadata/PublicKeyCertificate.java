// Stand-in for outside code: the Salesforce Metadata API binding of PublicKeyCertificate.
package com.sforce.soap.metadata;

public class PublicKeyCertificate extends Metadata {
}
