// Stand-in for outside code: the Salesforce Metadata API binding of NetworkBranding.
package com.sforce.soap.metadata;

public class NetworkBranding extends Metadata {
}
