// Stand-in for outside code: the Salesforce Metadata API binding of ExternalDataSource.
package com.sforce.soap.metadata;

public class ExternalDataSource extends Metadata {
}
