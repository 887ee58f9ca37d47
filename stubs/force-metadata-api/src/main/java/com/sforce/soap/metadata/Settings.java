// Stand-in for outside code: the Salesforce Metadata API binding of Settings.
package com.sforce.soap.metadata;

public class Settings extends Metadata {
}
