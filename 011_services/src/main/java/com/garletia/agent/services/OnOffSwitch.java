package com.garletia.agent.services;

import com.garletia.agent.exception.AgentEnableOperationException;

/**
 * Holds an on/off state and runs the enabler or the disabler when the state changes.
 */
public class OnOffSwitch {

  public interface OnOffSwitchEnabler {

    void enable() throws AgentEnableOperationException;
  }

  public interface OnOffSwitchDisabler {

    void disable() throws AgentEnableOperationException;
  }

  private final OnOffSwitchEnabler enabler;
  private final OnOffSwitchDisabler disabler;
  private volatile boolean enabled;

  public OnOffSwitch(boolean enabled, OnOffSwitchEnabler enabler, OnOffSwitchDisabler disabler) {
    this.enabled = enabled;
    this.enabler = enabler;
    this.disabler = disabler;
  }

  /**
   * The disabler runs while the state still reads enabled, the enabler once it reads enabled.
   */
  public synchronized void switchTo(boolean state) throws AgentEnableOperationException {
    if (state == enabled) {
      return;
    }
    if (state) {
      enabled = true;
      try {
        enabler.enable();
      } catch (AgentEnableOperationException | RuntimeException e) {
        enabled = false;
        throw e;
      }
    } else {
      disabler.disable();
      enabled = false;
    }
  }

  public boolean isEnabled() {
    return enabled;
  }
}
