// Stand-in for outside code: the Salesforce Metadata API binding of SearchLayouts.
package com.sforce.soap.metadata;

public class SearchLayouts extends Metadata {
}
