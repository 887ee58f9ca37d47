// Stand-in for outside code: com.garletia.weave.lang.PreviewRunner, with the members its callers use.
package com.garletia.weave.lang;

import java.nio.charset.Charset;

import com.garletia.weave.engine.Engine;
import com.garletia.weave.reader.Reader;

import scala.Option;
import scala.Tuple2;
import scala.collection.immutable.List;
import scala.collection.immutable.Map;

/** Runs a script on a flow's sample inputs: the payload, flow and session variables, inbound and outbound properties. */
public class PreviewRunner {

  public Tuple2<Object, Charset> run(String script, Reader payload, Map<String, Reader> flowVars, Map<String, Reader> sessionVars,
                                     Map<String, Reader> inboundProperties, Map<String, Reader> outboundProperties,
                                     List<String> functions) {
    return Engine.apply(script).run(name -> {
      if (name.equals("payload")) {
        return payload;
      }
      int dot = name.indexOf('.');
      String scope = dot < 0 ? name : name.substring(0, dot);
      String key = dot < 0 ? "" : name.substring(dot + 1);
      Map<String, Reader> inputs = scope.equals("flowVars") ? flowVars : scope.equals("sessionVars") ? sessionVars
          : scope.equals("inboundProperties") ? inboundProperties : scope.equals("outboundProperties") ? outboundProperties : null;
      Option<Reader> input = inputs == null ? Option.empty() : inputs.get(key);
      return input.isDefined() ? input.get() : null;
    });
  }
}
