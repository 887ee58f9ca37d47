// Stand-in for outside code: com.garletia.weave.lang.PreviewRunner, with the members its callers use.
package com.garletia.weave.lang;

import java.nio.charset.Charset;

import com.garletia.weave.engine.Engine;
import com.garletia.weave.reader.Reader;

import scala.Predef;
import scala.Tuple2;
import scala.collection.JavaConverters;
import scala.collection.immutable.List;
import scala.collection.immutable.Map;

/**
 * Runs a script for a preview: the payload and the variables of each scope (flow, session, inbound and outbound
 * properties) are its inputs. The stand-in engine calls no functions, so the given ones are not read.
 */
public class PreviewRunner {

  public Tuple2<Object, Charset> run(String script, Reader payload, Map<String, Reader> flowVars, Map<String, Reader> sessionVars,
                                     Map<String, Reader> inboundProperties, Map<String, Reader> outboundProperties,
                                     List<String> functions) {
    java.util.Map<String, Object> inputs = new java.util.HashMap<>();
    inputs.put("payload", payload);
    inputs.put("flowVars", flowVars);
    inputs.put("sessionVars", sessionVars);
    inputs.put("inboundProperties", inboundProperties);
    inputs.put("outboundProperties", outboundProperties);
    return Engine.apply(script).execute(JavaConverters.mapAsScalaMapConverter(inputs).asScala()
        .toMap(Predef.<Tuple2<String, Object>>$conforms()));
  }
}
