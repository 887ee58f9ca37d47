// Stand-in for outside code: the Salesforce Metadata API binding of MessagingChannel.
package com.sforce.soap.metadata;

public class MessagingChannel extends Metadata {
}
