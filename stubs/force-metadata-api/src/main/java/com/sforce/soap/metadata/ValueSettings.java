// Stand-in for outside code: the Salesforce Metadata API binding of ValueSettings.
package com.sforce.soap.metadata;

public class ValueSettings extends Metadata {
}
