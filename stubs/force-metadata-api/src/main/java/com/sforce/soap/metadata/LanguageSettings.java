// Stand-in for outside code: the Salesforce Metadata API binding of LanguageSettings.
package com.sforce.soap.metadata;

public class LanguageSettings extends Metadata {
}
