// Stand-in for outside code: the Salesforce Metadata API binding of Group.
package com.sforce.soap.metadata;

public class Group extends Metadata {
}
