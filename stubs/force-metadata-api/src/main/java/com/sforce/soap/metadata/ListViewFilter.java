// Stand-in for outside code: the Salesforce Metadata API binding of ListViewFilter.
package com.sforce.soap.metadata;

public class ListViewFilter extends Metadata {
}
