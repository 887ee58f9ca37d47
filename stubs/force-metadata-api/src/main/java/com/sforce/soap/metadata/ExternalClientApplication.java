// Stand-in for outside code: the Salesforce Metadata API binding of ExternalClientApplication.
package com.sforce.soap.metadata;

public class ExternalClientApplication extends Metadata {
}
