// Stand-in for outside code: the Salesforce Metadata API binding of Territory2Rule.
package com.sforce.soap.metadata;

public class Territory2Rule extends Metadata {
}
