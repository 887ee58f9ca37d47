// Stand-in for outside code: the Salesforce Metadata API binding of DashboardFolder.
package com.sforce.soap.metadata;

public class DashboardFolder extends Metadata {
}
