// Stand-in for outside code: the Salesforce Metadata API binding of GenAiPlannerBundle.
package com.sforce.soap.metadata;

public class GenAiPlannerBundle extends Metadata {
}
