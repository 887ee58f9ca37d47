// Stand-in for outside code: the Salesforce Metadata API binding of CustomerDataPlatformSettings.
package com.sforce.soap.metadata;

public class CustomerDataPlatformSettings extends Metadata {
}
