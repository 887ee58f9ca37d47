/*
 * Lets an object be handed an ISimpleHost through one setter.
 */
package org.mule.tooling.messageflow.dialog;

public interface IHasSimpleHost {
	void setSimpleHost(ISimpleHost simpleHost);

}
