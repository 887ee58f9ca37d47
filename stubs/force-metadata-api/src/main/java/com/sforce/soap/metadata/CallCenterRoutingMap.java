// Stand-in for outside code: the Salesforce Metadata API binding of CallCenterRoutingMap.
package com.sforce.soap.metadata;

public class CallCenterRoutingMap extends Metadata {
}
