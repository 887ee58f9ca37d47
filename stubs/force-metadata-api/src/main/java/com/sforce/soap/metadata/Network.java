// Stand-in for outside code: the Salesforce Metadata API binding of Network.
package com.sforce.soap.metadata;

public class Network extends Metadata {
}
