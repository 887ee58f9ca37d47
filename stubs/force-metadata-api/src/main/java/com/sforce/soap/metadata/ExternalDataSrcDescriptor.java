// Stand-in for outside code: the Salesforce Metadata API binding of ExternalDataSrcDescriptor.
package com.sforce.soap.metadata;

public class ExternalDataSrcDescriptor extends Metadata {
}
