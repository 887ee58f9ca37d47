/*
 * Three-phase lifecycle that both component managers drive: wire, then start, later stop.
 */
package org.mule.tooling.platform.component;

public interface ComponentLifecycle {

	void wire();

	void start();

	void stop();

}
