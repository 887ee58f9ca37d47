// Stand-in for outside code: the Salesforce Metadata API binding of CustomField.
package com.sforce.soap.metadata;

public class CustomField extends Metadata {
}
