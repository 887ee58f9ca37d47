// Stand-in for outside code: the Salesforce Metadata API binding of CompanySettings.
package com.sforce.soap.metadata;

public class CompanySettings extends Metadata {
}
