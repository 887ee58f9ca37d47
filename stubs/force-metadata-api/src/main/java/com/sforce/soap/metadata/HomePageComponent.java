// Stand-in for outside code: the Salesforce Metadata API binding of HomePageComponent.
package com.sforce.soap.metadata;

public class HomePageComponent extends Metadata {
}
