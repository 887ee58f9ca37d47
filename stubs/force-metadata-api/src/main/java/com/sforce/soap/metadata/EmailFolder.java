// Stand-in for outside code: the Salesforce Metadata API binding of EmailFolder.
package com.sforce.soap.metadata;

public class EmailFolder extends Metadata {
}
