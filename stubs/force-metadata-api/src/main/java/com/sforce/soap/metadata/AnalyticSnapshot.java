// Stand-in for outside code: the Salesforce Metadata API binding of AnalyticSnapshot.
package com.sforce.soap.metadata;

public class AnalyticSnapshot extends Metadata {
}
