// Stand-in for outside code: the Salesforce Metadata API binding of SearchCustomization.
package com.sforce.soap.metadata;

public class SearchCustomization extends Metadata {
}
