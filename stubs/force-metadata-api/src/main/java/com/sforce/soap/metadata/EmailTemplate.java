// Stand-in for outside code: the Salesforce Metadata API binding of EmailTemplate.
package com.sforce.soap.metadata;

public class EmailTemplate extends Metadata {
}
