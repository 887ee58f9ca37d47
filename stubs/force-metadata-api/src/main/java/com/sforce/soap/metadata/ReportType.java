// Stand-in for outside code: the Salesforce Metadata API binding of ReportType.
package com.sforce.soap.metadata;

public class ReportType extends Metadata {
}
