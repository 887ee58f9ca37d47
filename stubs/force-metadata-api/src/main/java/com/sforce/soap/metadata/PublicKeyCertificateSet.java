// Stand-in for outside code: the Salesforce Metadata API binding of PublicKeyCertificateSet.
package com.sforce.soap.metadata;

public class PublicKeyCertificateSet extends Metadata {
}
