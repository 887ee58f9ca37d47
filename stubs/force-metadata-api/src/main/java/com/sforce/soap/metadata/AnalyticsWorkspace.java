// Stand-in for outside code: the Salesforce Metadata API binding of AnalyticsWorkspace.
package com.sforce.soap.metadata;

public class AnalyticsWorkspace extends Metadata {
}
