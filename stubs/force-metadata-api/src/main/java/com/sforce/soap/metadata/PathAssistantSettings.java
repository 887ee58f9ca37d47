// Stand-in for outside code: the Salesforce Metadata API binding of PathAssistantSettings.
package com.sforce.soap.metadata;

public class PathAssistantSettings extends Metadata {
}
