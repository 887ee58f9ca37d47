// Stand-in for outside code: the Salesforce Metadata API binding of CustomNotificationType.
package com.sforce.soap.metadata;

public class CustomNotificationType extends Metadata {
}
