// Stand-in for outside code: the Salesforce Metadata API binding of LightningOutApp.
package com.sforce.soap.metadata;

public class LightningOutApp extends Metadata {
}
