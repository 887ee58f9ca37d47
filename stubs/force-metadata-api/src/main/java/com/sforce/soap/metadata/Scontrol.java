// Stand-in for outside code: the Salesforce Metadata API binding of Scontrol.
package com.sforce.soap.metadata;

public class Scontrol extends Metadata {
}
