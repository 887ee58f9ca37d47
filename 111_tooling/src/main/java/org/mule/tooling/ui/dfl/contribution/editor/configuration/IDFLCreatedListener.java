/*
 * Callback with two name-carrying notifications, reuse and createBlank.
 */
package org.mule.tooling.ui.dfl.contribution.editor.configuration;

public interface IDFLCreatedListener {

    public void reuse(String name);

    public void createBlank(String name);
}
