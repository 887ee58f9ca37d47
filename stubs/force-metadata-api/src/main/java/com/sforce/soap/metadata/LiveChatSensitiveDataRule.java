// Stand-in for outside code: the Salesforce Metadata API binding of LiveChatSensitiveDataRule.
package com.sforce.soap.metadata;

public class LiveChatSensitiveDataRule extends Metadata {
}
