// Stand-in for outside code: the Salesforce Metadata API binding of Queue.
package com.sforce.soap.metadata;

public class Queue extends Metadata {
}
