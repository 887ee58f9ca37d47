// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppPushSettings.
package com.sforce.soap.metadata;

public class ExtlClntAppPushSettings extends Metadata {
}
