package org.mule.tooling.troubleshooting.collectors;

import java.util.Optional;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base of the collectors: enabled until the user turns it off, and with no page of its own to configure it.
 */
public abstract class AbstractCollector implements Collector {

  private boolean enabled = true;

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public Optional<WizardPage> getWizardPage() {
    return Optional.empty();
  }
}
