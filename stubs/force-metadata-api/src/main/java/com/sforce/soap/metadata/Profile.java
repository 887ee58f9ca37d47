// Stand-in for outside code: the Salesforce Metadata API binding of Profile.
package com.sforce.soap.metadata;

public class Profile extends Metadata {
}
