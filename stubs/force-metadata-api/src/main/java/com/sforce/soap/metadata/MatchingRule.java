// Stand-in for outside code: the Salesforce Metadata API binding of MatchingRule.
package com.sforce.soap.metadata;

public class MatchingRule extends Metadata {
}
