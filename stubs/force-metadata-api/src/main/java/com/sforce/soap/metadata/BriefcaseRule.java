// Stand-in for outside code: the Salesforce Metadata API binding of BriefcaseRule.
package com.sforce.soap.metadata;

public class BriefcaseRule extends Metadata {
}
