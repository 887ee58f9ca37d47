// Stand-in for outside code: the Salesforce Metadata API binding of DelegateGroup.
package com.sforce.soap.metadata;

public class DelegateGroup extends Metadata {
}
