// Stand-in for outside code: the Salesforce Metadata API binding of WebLink.
package com.sforce.soap.metadata;

public class WebLink extends Metadata {
}
