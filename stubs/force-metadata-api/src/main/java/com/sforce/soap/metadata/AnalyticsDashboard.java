// Stand-in for outside code: the Salesforce Metadata API binding of AnalyticsDashboard.
package com.sforce.soap.metadata;

public class AnalyticsDashboard extends Metadata {
}
