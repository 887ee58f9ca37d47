// Stand-in for outside code: the Salesforce Metadata API binding of CaseSettings.
package com.sforce.soap.metadata;

public class CaseSettings extends Metadata {
}
