// Stand-in for outside code: the Salesforce Metadata API binding of Report.
package com.sforce.soap.metadata;

public class Report extends Metadata {
}
