// Stand-in for outside code: the Salesforce Metadata API binding of AddressSettings.
package com.sforce.soap.metadata;

public class AddressSettings extends Metadata {
}
