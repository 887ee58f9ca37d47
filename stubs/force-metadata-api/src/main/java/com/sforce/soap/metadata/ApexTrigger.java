// Stand-in for outside code: the Salesforce Metadata API binding of ApexTrigger.
package com.sforce.soap.metadata;

public class ApexTrigger extends Metadata {
}
