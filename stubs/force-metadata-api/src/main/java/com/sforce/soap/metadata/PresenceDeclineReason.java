// Stand-in for outside code: the Salesforce Metadata API binding of PresenceDeclineReason.
package com.sforce.soap.metadata;

public class PresenceDeclineReason extends Metadata {
}
