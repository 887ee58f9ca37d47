package org.mule.tooling.dfl.ui.graphical.livedata;

/**
 * In charge of providing the live data provider for a selector expression.
 */
public interface ITreeLiveDataProvider {

  /**
   * Maps a selector path to the provider of live data for that path.
   */
  public ILiveDataProvider getLiveDataProvider(DataWeaveValueSelectorExpression expression);

}
