// Stand-in for outside code: the Salesforce Metadata API binding of PublicKeyCertificateSetKey.
package com.sforce.soap.metadata;

public class PublicKeyCertificateSetKey extends Metadata {
}
