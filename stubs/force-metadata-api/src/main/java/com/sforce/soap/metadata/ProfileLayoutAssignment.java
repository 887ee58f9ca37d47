// Stand-in for outside code: the Salesforce Metadata API binding of ProfileLayoutAssignment.
package com.sforce.soap.metadata;

public class ProfileLayoutAssignment extends Metadata {
}
