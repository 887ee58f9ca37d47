// Stand-in for outside code: the Salesforce Metadata API binding of AutoResponseRules.
package com.sforce.soap.metadata;

public class AutoResponseRules extends Metadata {
}
