// Stand-in for outside code: the Salesforce Metadata API binding of PresenceUserConfig.
package com.sforce.soap.metadata;

public class PresenceUserConfig extends Metadata {
}
