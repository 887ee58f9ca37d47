// Stand-in for outside code: the Salesforce Metadata API binding of AppMenu.
package com.sforce.soap.metadata;

public class AppMenu extends Metadata {
}
