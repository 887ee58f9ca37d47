// Stand-in for outside code: the Salesforce Metadata API binding of IdeasSettings.
package com.sforce.soap.metadata;

public class IdeasSettings extends Metadata {
}
