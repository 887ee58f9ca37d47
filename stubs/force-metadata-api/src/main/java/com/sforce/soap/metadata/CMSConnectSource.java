// Stand-in for outside code: the Salesforce Metadata API binding of CMSConnectSource.
package com.sforce.soap.metadata;

public class CMSConnectSource extends Metadata {
}
