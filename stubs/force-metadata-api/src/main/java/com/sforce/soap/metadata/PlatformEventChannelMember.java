// Stand-in for outside code: the Salesforce Metadata API binding of PlatformEventChannelMember.
package com.sforce.soap.metadata;

public class PlatformEventChannelMember extends Metadata {
}
