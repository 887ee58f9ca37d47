// Stand-in for outside code: the Salesforce Metadata API binding of ProfileFieldLevelSecurity.
package com.sforce.soap.metadata;

public class ProfileFieldLevelSecurity extends Metadata {
}
