// Stand-in for outside code: the Salesforce Metadata API binding of FolderShare.
package com.sforce.soap.metadata;

public class FolderShare extends Metadata {
}
