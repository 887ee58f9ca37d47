// Stand-in for outside code: the Salesforce Metadata API binding of ProfileLoginHours.
package com.sforce.soap.metadata;

public class ProfileLoginHours extends Metadata {
}
