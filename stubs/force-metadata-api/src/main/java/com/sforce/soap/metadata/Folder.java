// Stand-in for outside code: the Salesforce Metadata API binding of Folder.
package com.sforce.soap.metadata;

public class Folder extends Metadata {
}
