// Stand-in for outside code: the Salesforce Metadata API binding of ConnectedApp.
package com.sforce.soap.metadata;

public class ConnectedApp extends Metadata {
}
