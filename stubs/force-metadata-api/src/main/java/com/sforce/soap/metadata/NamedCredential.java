// Stand-in for outside code: the Salesforce Metadata API binding of NamedCredential.
package com.sforce.soap.metadata;

public class NamedCredential extends Metadata {
}
