// Stand-in for outside code: the Salesforce Metadata API binding of TopicsForObjects.
package com.sforce.soap.metadata;

public class TopicsForObjects extends Metadata {
}
