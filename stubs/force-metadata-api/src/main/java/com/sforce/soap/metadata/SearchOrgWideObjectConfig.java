// Stand-in for outside code: the Salesforce Metadata API binding of SearchOrgWideObjectConfig.
package com.sforce.soap.metadata;

public class SearchOrgWideObjectConfig extends Metadata {
}
