// Stand-in for outside code: the Salesforce Metadata API binding of QuickAction.
package com.sforce.soap.metadata;

public class QuickAction extends Metadata {
}
