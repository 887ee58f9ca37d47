// Stand-in for outside code: the Salesforce Metadata API binding of ProfileSessionSetting.
package com.sforce.soap.metadata;

public class ProfileSessionSetting extends Metadata {
}
