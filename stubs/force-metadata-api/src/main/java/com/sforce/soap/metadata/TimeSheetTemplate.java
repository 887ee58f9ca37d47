// Stand-in for outside code: the Salesforce Metadata API binding of TimeSheetTemplate.
package com.sforce.soap.metadata;

public class TimeSheetTemplate extends Metadata {
}
