// Stand-in for outside code: the Salesforce Metadata API binding of Community.
package com.sforce.soap.metadata;

public class Community extends Metadata {
}
