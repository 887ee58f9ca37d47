// Stand-in for outside code: the Salesforce Metadata API binding of ProfileActionOverride.
package com.sforce.soap.metadata;

public class ProfileActionOverride extends Metadata {
}
