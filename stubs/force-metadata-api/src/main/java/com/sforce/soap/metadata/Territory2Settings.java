// Stand-in for outside code: the Salesforce Metadata API binding of Territory2Settings.
package com.sforce.soap.metadata;

public class Territory2Settings extends Metadata {
}
