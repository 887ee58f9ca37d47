// Stand-in for outside code: the Salesforce Metadata API binding of ServiceChannel.
package com.sforce.soap.metadata;

public class ServiceChannel extends Metadata {
}
