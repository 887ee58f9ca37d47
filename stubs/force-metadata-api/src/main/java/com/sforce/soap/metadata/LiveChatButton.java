// Stand-in for outside code: the Salesforce Metadata API binding of LiveChatButton.
package com.sforce.soap.metadata;

public class LiveChatButton extends Metadata {
}
