// Stand-in for outside code: the Salesforce Metadata API binding of IPAddressRange.
package com.sforce.soap.metadata;

public class IPAddressRange extends Metadata {
}
