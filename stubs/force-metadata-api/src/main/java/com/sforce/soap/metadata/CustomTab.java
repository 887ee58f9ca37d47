// Stand-in for outside code: the Salesforce Metadata API binding of CustomTab.
package com.sforce.soap.metadata;

public class CustomTab extends Metadata {
}
