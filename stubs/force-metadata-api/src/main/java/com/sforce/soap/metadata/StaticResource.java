// Stand-in for outside code: the Salesforce Metadata API binding of StaticResource.
package com.sforce.soap.metadata;

public class StaticResource extends Metadata {
}
