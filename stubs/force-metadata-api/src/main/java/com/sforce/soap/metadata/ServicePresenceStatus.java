// Stand-in for outside code: the Salesforce Metadata API binding of ServicePresenceStatus.
package com.sforce.soap.metadata;

public class ServicePresenceStatus extends Metadata {
}
