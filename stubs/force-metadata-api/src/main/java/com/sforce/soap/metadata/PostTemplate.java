// Stand-in for outside code: the Salesforce Metadata API binding of PostTemplate.
package com.sforce.soap.metadata;

public class PostTemplate extends Metadata {
}
