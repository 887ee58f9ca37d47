// Stand-in for outside code: the Salesforce Metadata API binding of Flow.
package com.sforce.soap.metadata;

public class Flow extends Metadata {
}
