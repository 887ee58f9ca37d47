// Stand-in for outside code: the Salesforce Metadata API binding of HomePageLayout.
package com.sforce.soap.metadata;

public class HomePageLayout extends Metadata {
}
