// Stand-in for outside code: the Salesforce Metadata API binding of HistoryRetentionPolicy.
package com.sforce.soap.metadata;

public class HistoryRetentionPolicy extends Metadata {
}
