// Stand-in for outside code: the Salesforce Metadata API binding of ActionLinkGroupTemplate.
package com.sforce.soap.metadata;

public class ActionLinkGroupTemplate extends Metadata {
}
