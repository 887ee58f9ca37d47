// Stand-in for outside code: the Salesforce Metadata API binding of QueueRoutingConfig.
package com.sforce.soap.metadata;

public class QueueRoutingConfig extends Metadata {
}
