// Stand-in for outside code: the Salesforce Metadata API binding of RecordActionDeployment.
package com.sforce.soap.metadata;

public class RecordActionDeployment extends Metadata {
}
