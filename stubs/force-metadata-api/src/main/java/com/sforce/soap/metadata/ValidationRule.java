// Stand-in for outside code: the Salesforce Metadata API binding of ValidationRule.
package com.sforce.soap.metadata;

public class ValidationRule extends Metadata {
}
