// Stand-in for outside code: the Salesforce Metadata API binding of ContentTypeBundle.
package com.sforce.soap.metadata;

public class ContentTypeBundle extends Metadata {
}
