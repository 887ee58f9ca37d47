// Stand-in for outside code: the Salesforce Metadata API binding of NameSettings.
package com.sforce.soap.metadata;

public class NameSettings extends Metadata {
}
