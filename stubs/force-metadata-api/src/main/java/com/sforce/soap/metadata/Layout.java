// Stand-in for outside code: the Salesforce Metadata API binding of Layout.
package com.sforce.soap.metadata;

public class Layout extends Metadata {
}
