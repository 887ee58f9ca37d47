// Stand-in for outside code: the Salesforce Metadata API binding of LightningComponentBundle.
package com.sforce.soap.metadata;

public class LightningComponentBundle extends Metadata {
}
