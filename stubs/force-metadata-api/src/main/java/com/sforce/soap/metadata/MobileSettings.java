// Stand-in for outside code: the Salesforce Metadata API binding of MobileSettings.
package com.sforce.soap.metadata;

public class MobileSettings extends Metadata {
}
