/*
 * Gives, for any selector expression, a provider whose live data is always empty.
 */
package org.mule.tooling.dfl.ui.graphical.livedata;

import java.util.Optional;

public class EmptyTreeLiveDataProvider implements ITreeLiveDataProvider
{

  @Override
  public ILiveDataProvider getLiveDataProvider(DataWeaveValueSelectorExpression expression)
  {
    return new ILiveDataProvider()
    {
      @Override
      public Optional<String> getLiveData() {
        return Optional.empty();
      }
    };
  }
}
