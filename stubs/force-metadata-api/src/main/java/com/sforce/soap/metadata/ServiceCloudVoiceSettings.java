// Stand-in for outside code: the Salesforce Metadata API binding of ServiceCloudVoiceSettings.
package com.sforce.soap.metadata;

public class ServiceCloudVoiceSettings extends Metadata {
}
