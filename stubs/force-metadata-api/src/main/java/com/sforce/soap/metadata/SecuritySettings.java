// Stand-in for outside code: the Salesforce Metadata API binding of SecuritySettings.
package com.sforce.soap.metadata;

public class SecuritySettings extends Metadata {
}
