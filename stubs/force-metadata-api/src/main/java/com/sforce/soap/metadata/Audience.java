// Stand-in for outside code: the Salesforce Metadata API binding of Audience.
package com.sforce.soap.metadata;

public class Audience extends Metadata {
}
