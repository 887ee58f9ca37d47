// Stand-in for outside code: the Salesforce Metadata API binding of CustomApplicationComponent.
package com.sforce.soap.metadata;

public class CustomApplicationComponent extends Metadata {
}
