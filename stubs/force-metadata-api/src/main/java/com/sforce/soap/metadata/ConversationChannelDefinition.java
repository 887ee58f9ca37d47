// Stand-in for outside code: the Salesforce Metadata API binding of ConversationChannelDefinition.
package com.sforce.soap.metadata;

public class ConversationChannelDefinition extends Metadata {
}
