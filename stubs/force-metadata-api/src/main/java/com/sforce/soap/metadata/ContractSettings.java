// Stand-in for outside code: the Salesforce Metadata API binding of ContractSettings.
package com.sforce.soap.metadata;

public class ContractSettings extends Metadata {
}
