// Stand-in for outside code: the Salesforce Metadata API binding of LightningBolt.
package com.sforce.soap.metadata;

public class LightningBolt extends Metadata {
}
