// Stand-in for outside code: the Salesforce Metadata API binding of PlatformEventChannel.
package com.sforce.soap.metadata;

public class PlatformEventChannel extends Metadata {
}
