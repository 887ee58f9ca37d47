// Stand-in for outside code: the Salesforce Metadata API binding of Translations.
package com.sforce.soap.metadata;

public class Translations extends Metadata {
}
