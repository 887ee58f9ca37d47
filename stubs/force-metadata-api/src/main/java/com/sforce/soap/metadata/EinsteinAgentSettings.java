// Stand-in for outside code: the Salesforce Metadata API binding of EinsteinAgentSettings.
package com.sforce.soap.metadata;

public class EinsteinAgentSettings extends Metadata {
}
