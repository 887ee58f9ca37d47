// Stand-in for outside code: the Salesforce Metadata API binding of ListView.
package com.sforce.soap.metadata;

public class ListView extends Metadata {
}
