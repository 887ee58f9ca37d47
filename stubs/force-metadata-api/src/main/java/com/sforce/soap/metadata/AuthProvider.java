// Stand-in for outside code: the Salesforce Metadata API binding of AuthProvider.
package com.sforce.soap.metadata;

public class AuthProvider extends Metadata {
}
