// Stand-in for outside code: the Salesforce Metadata API binding of AnalyticsVisualization.
package com.sforce.soap.metadata;

public class AnalyticsVisualization extends Metadata {
}
