// Stand-in for outside code: the Salesforce Metadata API binding of CustomMetadata.
package com.sforce.soap.metadata;

public class CustomMetadata extends Metadata {
}
