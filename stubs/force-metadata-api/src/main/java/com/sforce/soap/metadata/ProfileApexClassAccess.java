// Stand-in for outside code: the Salesforce Metadata API binding of ProfileApexClassAccess.
package com.sforce.soap.metadata;

public class ProfileApexClassAccess extends Metadata {
}
