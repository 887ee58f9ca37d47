// Stand-in for outside code: the Salesforce Metadata API binding of MyDomainSettings.
package com.sforce.soap.metadata;

public class MyDomainSettings extends Metadata {
}
