// Stand-in for outside code: the Salesforce Metadata API binding of CustomHelpMenuSection.
package com.sforce.soap.metadata;

public class CustomHelpMenuSection extends Metadata {
}
