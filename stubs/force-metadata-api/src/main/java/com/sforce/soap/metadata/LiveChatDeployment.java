// Stand-in for outside code: the Salesforce Metadata API binding of LiveChatDeployment.
package com.sforce.soap.metadata;

public class LiveChatDeployment extends Metadata {
}
