// Stand-in for outside code: the Salesforce Metadata API binding of Country.
package com.sforce.soap.metadata;

public class Country extends Metadata {
}
