// Stand-in for outside code: the Salesforce Metadata API binding of CorsWhitelistOrigin.
package com.sforce.soap.metadata;

public class CorsWhitelistOrigin extends Metadata {
}
