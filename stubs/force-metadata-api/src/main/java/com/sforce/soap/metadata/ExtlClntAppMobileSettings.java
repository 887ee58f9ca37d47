// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppMobileSettings.
package com.sforce.soap.metadata;

public class ExtlClntAppMobileSettings extends Metadata {
}
