// Stand-in for outside code: the Salesforce Metadata API binding of State.
package com.sforce.soap.metadata;

public class State extends Metadata {
}
