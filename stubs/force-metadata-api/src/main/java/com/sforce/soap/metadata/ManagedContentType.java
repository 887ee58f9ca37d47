// Stand-in for outside code: the Salesforce Metadata API binding of ManagedContentType.
package com.sforce.soap.metadata;

public class ManagedContentType extends Metadata {
}
