// Stand-in for outside code: the Salesforce Metadata API binding of DocumentFolder.
package com.sforce.soap.metadata;

public class DocumentFolder extends Metadata {
}
