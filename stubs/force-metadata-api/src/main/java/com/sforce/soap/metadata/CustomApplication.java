// Stand-in for outside code: the Salesforce Metadata API binding of CustomApplication.
package com.sforce.soap.metadata;

public class CustomApplication extends Metadata {
}
