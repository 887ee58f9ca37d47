// Stand-in for outside code: the Salesforce Metadata API binding of LiveChatAgentConfig.
package com.sforce.soap.metadata;

public class LiveChatAgentConfig extends Metadata {
}
