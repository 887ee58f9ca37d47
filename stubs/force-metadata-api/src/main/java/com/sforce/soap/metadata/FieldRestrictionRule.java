// Stand-in for outside code: the Salesforce Metadata API binding of FieldRestrictionRule.
package com.sforce.soap.metadata;

public class FieldRestrictionRule extends Metadata {
}
