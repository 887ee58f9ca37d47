// Stand-in for outside code: the Salesforce Metadata API binding of AnalyticsSettings.
package com.sforce.soap.metadata;

public class AnalyticsSettings extends Metadata {
}
