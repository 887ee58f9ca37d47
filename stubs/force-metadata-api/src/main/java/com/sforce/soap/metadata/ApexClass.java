// Stand-in for outside code: the Salesforce Metadata API binding of ApexClass.
package com.sforce.soap.metadata;

public class ApexClass extends Metadata {
}
