// Stand-in for outside code: the Salesforce Metadata API binding of ProductSettings.
package com.sforce.soap.metadata;

public class ProductSettings extends Metadata {
}
