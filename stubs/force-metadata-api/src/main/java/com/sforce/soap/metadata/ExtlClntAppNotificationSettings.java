// Stand-in for outside code: the Salesforce Metadata API binding of ExtlClntAppNotificationSettings.
package com.sforce.soap.metadata;

public class ExtlClntAppNotificationSettings extends Metadata {
}
