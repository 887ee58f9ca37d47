// Stand-in for outside code: the Salesforce Metadata API binding of AccountPlanSettings.
package com.sforce.soap.metadata;

public class AccountPlanSettings extends Metadata {
}
