// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveScriptingEngine, with the members its callers use.
package org.mule.weave.v2.runtime;

/** Compiles scripts; the stand-in's scripts are the name of one of their inputs, or a literal value. */
public class DataWeaveScriptingEngine {

  public DataWeaveScript compile(String script) {
    return new DataWeaveScript(script, new String[0]);
  }

  public DataWeaveScript compile(String script, String[] inputs) {
    return new DataWeaveScript(script, inputs);
  }
}
