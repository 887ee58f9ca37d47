/*
 * Supplies a fixed live-data string given at construction; the no-argument form yields an empty
 * Optional, as does a null string.
 */
package org.mule.tooling.dfl.ui.utils;

import java.util.Optional;

import org.mule.tooling.dfl.ui.graphical.livedata.ILiveDataProvider;

/**
 * Basic implementation of {@link ILiveDataProvider}
 */
public class SimpleLiveDataProvider implements ILiveDataProvider {

  private String data;

  public SimpleLiveDataProvider(String data) {
    this.data = data;
  }

  public SimpleLiveDataProvider() {
    this(null);
  }

  @Override
  public Optional<String> getLiveData() {
    return Optional.ofNullable(data);
  }

}
