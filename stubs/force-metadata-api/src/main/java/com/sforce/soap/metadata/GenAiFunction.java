// Stand-in for outside code: the Salesforce Metadata API binding of GenAiFunction.
package com.sforce.soap.metadata;

public class GenAiFunction extends Metadata {
}
