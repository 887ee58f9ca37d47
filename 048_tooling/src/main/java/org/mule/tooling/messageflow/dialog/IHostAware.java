/*
 * Lets an object receive the full IHost, unlike IHasSimpleHost's narrower ISimpleHost.
 */
package org.mule.tooling.messageflow.dialog;

public interface IHostAware {
	public void setHost(IHost host);
}
