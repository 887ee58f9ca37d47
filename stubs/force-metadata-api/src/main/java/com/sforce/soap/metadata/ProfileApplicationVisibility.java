// Stand-in for outside code: the Salesforce Metadata API binding of ProfileApplicationVisibility.
package com.sforce.soap.metadata;

public class ProfileApplicationVisibility extends Metadata {
}
