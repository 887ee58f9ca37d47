// Stand-in for outside code: the Salesforce Metadata API binding of ApexPage.
package com.sforce.soap.metadata;

public class ApexPage extends Metadata {
}
