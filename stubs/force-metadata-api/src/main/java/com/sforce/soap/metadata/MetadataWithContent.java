// Stand-in for outside code: the Salesforce Metadata API binding of MetadataWithContent.
package com.sforce.soap.metadata;

public class MetadataWithContent extends Metadata {
}
