// Stand-in for outside code: the Salesforce Metadata API binding of Index.
package com.sforce.soap.metadata;

public class Index extends Metadata {
}
