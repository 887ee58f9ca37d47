// Stand-in for outside code: the Salesforce Metadata API binding of CustomLabels.
package com.sforce.soap.metadata;

public class CustomLabels extends Metadata {
}
