// Stand-in for outside code: the Salesforce Metadata API binding of ServiceSetupAssistantSettings.
package com.sforce.soap.metadata;

public class ServiceSetupAssistantSettings extends Metadata {
}
