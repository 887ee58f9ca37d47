// Stand-in for outside code: the Salesforce Metadata API binding of ProfileRecordTypeVisibility.
package com.sforce.soap.metadata;

public class ProfileRecordTypeVisibility extends Metadata {
}
