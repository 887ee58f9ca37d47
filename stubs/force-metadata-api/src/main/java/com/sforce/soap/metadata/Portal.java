// Stand-in for outside code: the Salesforce Metadata API binding of Portal.
package com.sforce.soap.metadata;

public class Portal extends Metadata {
}
