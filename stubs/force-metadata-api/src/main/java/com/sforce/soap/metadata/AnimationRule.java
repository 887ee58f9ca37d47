// Stand-in for outside code: the Salesforce Metadata API binding of AnimationRule.
package com.sforce.soap.metadata;

public class AnimationRule extends Metadata {
}
