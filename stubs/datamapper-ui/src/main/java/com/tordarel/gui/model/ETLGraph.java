// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.ETLGraph (the type only).
package com.tordarel.gui.model;

/** The graph a mapping runs as. */
public class ETLGraph {
}
