// Stand-in for outside code: the Salesforce Metadata API binding of AssignmentRules.
package com.sforce.soap.metadata;

public class AssignmentRules extends Metadata {
}
