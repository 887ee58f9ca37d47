// Stand-in for outside code: the Salesforce Metadata API binding of ManagedTopics.
package com.sforce.soap.metadata;

public class ManagedTopics extends Metadata {
}
