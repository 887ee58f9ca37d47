// Stand-in for outside code: the Salesforce Metadata API binding of PathAssistant.
package com.sforce.soap.metadata;

public class PathAssistant extends Metadata {
}
