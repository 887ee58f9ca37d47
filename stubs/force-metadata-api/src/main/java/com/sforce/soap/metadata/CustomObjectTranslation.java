// Stand-in for outside code: the Salesforce Metadata API binding of CustomObjectTranslation.
package com.sforce.soap.metadata;

public class CustomObjectTranslation extends Metadata {
}
