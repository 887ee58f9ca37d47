// Stand-in for outside code: the Salesforce Metadata API binding of UserEngagementSettings.
package com.sforce.soap.metadata;

public class UserEngagementSettings extends Metadata {
}
