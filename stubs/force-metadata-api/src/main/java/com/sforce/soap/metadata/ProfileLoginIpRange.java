// Stand-in for outside code: the Salesforce Metadata API binding of ProfileLoginIpRange.
package com.sforce.soap.metadata;

public class ProfileLoginIpRange extends Metadata {
}
