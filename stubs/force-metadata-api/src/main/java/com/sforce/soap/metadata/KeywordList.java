// Stand-in for outside code: the Salesforce Metadata API binding of KeywordList.
package com.sforce.soap.metadata;

public class KeywordList extends Metadata {
}
