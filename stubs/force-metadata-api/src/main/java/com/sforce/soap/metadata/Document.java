// Stand-in for outside code: the Salesforce Metadata API binding of Document.
package com.sforce.soap.metadata;

public class Document extends Metadata {
}
