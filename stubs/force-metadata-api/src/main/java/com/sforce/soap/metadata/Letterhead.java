// Stand-in for outside code: the Salesforce Metadata API binding of Letterhead.
package com.sforce.soap.metadata;

public class Letterhead extends Metadata {
}
