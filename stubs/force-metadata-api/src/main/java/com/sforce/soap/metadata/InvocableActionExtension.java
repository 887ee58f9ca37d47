// Stand-in for outside code: the Salesforce Metadata API binding of InvocableActionExtension.
package com.sforce.soap.metadata;

public class InvocableActionExtension extends Metadata {
}
