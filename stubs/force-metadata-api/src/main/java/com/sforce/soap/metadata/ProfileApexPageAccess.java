// Stand-in for outside code: the Salesforce Metadata API binding of ProfileApexPageAccess.
package com.sforce.soap.metadata;

public class ProfileApexPageAccess extends Metadata {
}
