// Stand-in for outside code: the Salesforce Metadata API binding of LiveAgentSettings.
package com.sforce.soap.metadata;

public class LiveAgentSettings extends Metadata {
}
