// Stand-in for outside code: the Salesforce Metadata API binding of AccountSettings.
package com.sforce.soap.metadata;

public class AccountSettings extends Metadata {
}
