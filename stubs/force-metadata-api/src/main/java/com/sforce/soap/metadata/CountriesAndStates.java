// Stand-in for outside code: the Salesforce Metadata API binding of CountriesAndStates.
package com.sforce.soap.metadata;

public class CountriesAndStates extends Metadata {
}
