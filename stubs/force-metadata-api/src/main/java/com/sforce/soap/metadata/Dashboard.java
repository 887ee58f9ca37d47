// Stand-in for outside code: the Salesforce Metadata API binding of Dashboard.
package com.sforce.soap.metadata;

public class Dashboard extends Metadata {
}
