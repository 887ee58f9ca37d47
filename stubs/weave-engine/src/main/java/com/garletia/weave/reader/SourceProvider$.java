// Stand-in for outside code: com.garletia.weave.reader.SourceProvider (its module object), with the members its callers use.
package com.garletia.weave.reader;

/** Makes the source of an input. */
public final class SourceProvider$ {

  public static final SourceProvider$ MODULE$ = new SourceProvider$();

  private SourceProvider$() {}

  public SourceProvider apply(String content) {
    return new SourceProvider(content);
  }
}
