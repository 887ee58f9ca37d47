// Stand-in for outside code: the Salesforce Metadata API binding of RestrictionRule.
package com.sforce.soap.metadata;

public class RestrictionRule extends Metadata {
}
