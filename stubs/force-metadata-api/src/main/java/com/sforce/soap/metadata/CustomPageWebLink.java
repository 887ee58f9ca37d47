// Stand-in for outside code: the Salesforce Metadata API binding of CustomPageWebLink.
package com.sforce.soap.metadata;

public class CustomPageWebLink extends Metadata {
}
