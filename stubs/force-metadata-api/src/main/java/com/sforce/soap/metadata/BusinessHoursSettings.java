// Stand-in for outside code: the Salesforce Metadata API binding of BusinessHoursSettings.
package com.sforce.soap.metadata;

public class BusinessHoursSettings extends Metadata {
}
