// Stand-in for outside code: the Salesforce Metadata API binding of ProfilePasswordPolicy.
package com.sforce.soap.metadata;

public class ProfilePasswordPolicy extends Metadata {
}
