// Stand-in for outside code: the Salesforce Metadata API binding of CustomFeedFilter.
package com.sforce.soap.metadata;

public class CustomFeedFilter extends Metadata {
}
