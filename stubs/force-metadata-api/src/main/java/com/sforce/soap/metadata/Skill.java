// Stand-in for outside code: the Salesforce Metadata API binding of Skill.
package com.sforce.soap.metadata;

public class Skill extends Metadata {
}
