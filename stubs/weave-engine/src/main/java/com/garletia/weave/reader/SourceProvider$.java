// Stand-in for outside code: com.garletia.weave.reader.SourceProvider (the Scala companion), with the members its callers use.
package com.garletia.weave.reader;

public final class SourceProvider$ {

  public static final SourceProvider$ MODULE$ = new SourceProvider$();

  private SourceProvider$() {
  }

  public SourceProvider apply(String content) {
    return new SourceProvider(content);
  }
}
