// Stand-in for outside code: the Salesforce Metadata API binding of ReportFolder.
package com.sforce.soap.metadata;

public class ReportFolder extends Metadata {
}
