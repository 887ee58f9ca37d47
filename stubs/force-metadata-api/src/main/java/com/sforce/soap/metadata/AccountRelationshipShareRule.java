// Stand-in for outside code: the Salesforce Metadata API binding of AccountRelationshipShareRule.
package com.sforce.soap.metadata;

public class AccountRelationshipShareRule extends Metadata {
}
