// Stand-in for outside code: the Salesforce Metadata API binding of SharingBaseRule.
package com.sforce.soap.metadata;

public class SharingBaseRule extends Metadata {
}
