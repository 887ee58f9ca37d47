// Stand-in for outside code: the Salesforce Metadata API binding of Role.
package com.sforce.soap.metadata;

public class Role extends Metadata {
}
