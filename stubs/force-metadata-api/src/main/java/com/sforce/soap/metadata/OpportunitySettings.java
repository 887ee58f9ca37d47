// Stand-in for outside code: the Salesforce Metadata API binding of OpportunitySettings.
package com.sforce.soap.metadata;

public class OpportunitySettings extends Metadata {
}
