// Stand-in for outside code: the Salesforce Metadata API binding of MlDomain.
package com.sforce.soap.metadata;

public class MlDomain extends Metadata {
}
