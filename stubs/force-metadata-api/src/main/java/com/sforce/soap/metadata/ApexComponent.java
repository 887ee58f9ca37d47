// Stand-in for outside code: the Salesforce Metadata API binding of ApexComponent.
package com.sforce.soap.metadata;

public class ApexComponent extends Metadata {
}
