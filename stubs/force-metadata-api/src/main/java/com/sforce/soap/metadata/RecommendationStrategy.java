// Stand-in for outside code: the Salesforce Metadata API binding of RecommendationStrategy.
package com.sforce.soap.metadata;

public class RecommendationStrategy extends Metadata {
}
