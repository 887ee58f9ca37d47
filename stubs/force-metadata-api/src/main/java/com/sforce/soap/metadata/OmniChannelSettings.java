// Stand-in for outside code: the Salesforce Metadata API binding of OmniChannelSettings.
package com.sforce.soap.metadata;

public class OmniChannelSettings extends Metadata {
}
