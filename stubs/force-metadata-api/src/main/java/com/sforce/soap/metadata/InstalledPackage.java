// Stand-in for outside code: the Salesforce Metadata API binding of InstalledPackage.
package com.sforce.soap.metadata;

public class InstalledPackage extends Metadata {
}
