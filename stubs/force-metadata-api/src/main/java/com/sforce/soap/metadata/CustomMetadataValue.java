// Stand-in for outside code: the Salesforce Metadata API binding of CustomMetadataValue.
package com.sforce.soap.metadata;

public class CustomMetadataValue extends Metadata {
}
