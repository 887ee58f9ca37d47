// Stand-in for outside code: the Salesforce Metadata API binding of SynonymDictionary.
package com.sforce.soap.metadata;

public class SynonymDictionary extends Metadata {
}
