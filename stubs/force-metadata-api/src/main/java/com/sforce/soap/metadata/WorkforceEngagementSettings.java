// Stand-in for outside code: the Salesforce Metadata API binding of WorkforceEngagementSettings.
package com.sforce.soap.metadata;

public class WorkforceEngagementSettings extends Metadata {
}
