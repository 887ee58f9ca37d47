// Stand-in for outside code: the Salesforce Metadata API binding of ActionOverride.
package com.sforce.soap.metadata;

public class ActionOverride extends Metadata {
}
