// Stand-in for outside code: the Salesforce Metadata API binding of MilestoneType.
package com.sforce.soap.metadata;

public class MilestoneType extends Metadata {
}
