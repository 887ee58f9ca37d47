// Stand-in for outside code: the Salesforce Metadata API binding of OmniSupervisorConfig.
package com.sforce.soap.metadata;

public class OmniSupervisorConfig extends Metadata {
}
