// Stand-in for outside code: the Salesforce Metadata API binding of OrderSettings.
package com.sforce.soap.metadata;

public class OrderSettings extends Metadata {
}
