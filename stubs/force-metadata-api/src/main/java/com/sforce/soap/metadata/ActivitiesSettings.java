// Stand-in for outside code: the Salesforce Metadata API binding of ActivitiesSettings.
package com.sforce.soap.metadata;

public class ActivitiesSettings extends Metadata {
}
