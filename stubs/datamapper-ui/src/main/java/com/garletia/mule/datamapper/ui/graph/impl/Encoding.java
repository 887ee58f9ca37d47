// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.impl.Encoding, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

/** The character sets a format reads and writes in. */
public enum Encoding {
  UTF_8;

  public static Encoding getDefault() {
    return UTF_8;
  }
}
