// Stand-in for outside code: the API modelling language server's lsp4j extension (initialize with its own capabilities, configuration updates).
package org.garletia.als.server.lsp4j.extension {

  import java.util
  import java.util.concurrent.CompletableFuture

  import org.eclipse.{lsp4j => l}
  import org.eclipse.lsp4j.jsonrpc.services.{JsonDelegate, JsonNotification, JsonRequest}
  import org.eclipse.lsp4j.services.{TextDocumentService, WorkspaceService}

  /** Whether the client takes serialized models. */
  class SerializationClientCapabilities(var acceptsNotification: Boolean) {
    def this() = this(false)
  }

  class AlsClientCapabilities extends l.ClientCapabilities {
    private var serialization: SerializationClientCapabilities = _
    def getSerialization: SerializationClientCapabilities              = serialization
    def setSerialization(value: SerializationClientCapabilities): Unit = serialization = value
  }

  class AlsInitializeParams extends l.InitializeParams {
    override def getCapabilities: AlsClientCapabilities = super.getCapabilities match {
      case caps: AlsClientCapabilities => caps
      case null                        => null
      case caps =>
        val als = new AlsClientCapabilities
        als.setWorkspace(caps.getWorkspace)
        als.setTextDocument(caps.getTextDocument)
        als.setWindow(caps.getWindow)
        als.setGeneral(caps.getGeneral)
        als.setExperimental(caps.getExperimental)
        super.setCapabilities(als)
        als
    }
    def setCapabilities(capabilities: AlsClientCapabilities): Unit = super.setCapabilities(capabilities)
  }

  class AlsInitializeResult(capabilities: l.ServerCapabilities) extends l.InitializeResult(capabilities) {
    def this() = this(null)
  }

  /** Formatting for one mime type. */
  class AlsFormattingOptions(var tabSize: Int, var insertSpaces: Boolean) {
    def this() = this(2, true)
  }

  /** Formatting per mime type, and other settings by name. */
  class UpdateConfigurationParams(var formattingOptions: util.Map[String, AlsFormattingOptions],
                                  var genericOptions: util.Map[String, AnyRef]) {
    def this() = this(null, null)
  }

  /** The server's lsp4j face: initialize takes the server's own capabilities; configuration can be updated later. */
  trait ExtendedLanguageServer {
    @JsonRequest("initialize")
    def initialize(params: AlsInitializeParams): CompletableFuture[AlsInitializeResult]

    @JsonNotification("initialized")
    def initialized(params: l.InitializedParams): Unit

    def initialized(): Unit

    @JsonRequest("shutdown")
    def shutdown(): CompletableFuture[AnyRef]

    @JsonNotification("exit")
    def exit(): Unit

    @JsonDelegate
    def getTextDocumentService(): TextDocumentService

    @JsonDelegate
    def getWorkspaceService(): WorkspaceService

    @JsonNotification("updateConfiguration")
    def updateConfiguration(params: UpdateConfigurationParams): Unit
  }
}

package org.garletia.als.server.lsp4j.internal {

  import java.lang.reflect.Type
  import java.util.function.Consumer

  import com.google.gson.{Gson, GsonBuilder, JsonDeserializationContext, JsonDeserializer, JsonElement}
  import org.eclipse.lsp4j.ClientCapabilities
  import org.garletia.als.server.lsp4j.extension.AlsClientCapabilities

  /** Reads the client capabilities of initialize as the server's own, so their serialization part is kept. */
  class GsonConsumerBuilder extends Consumer[GsonBuilder] {
    override def accept(builder: GsonBuilder): Unit = {
      val plain = new Gson()
      builder.registerTypeAdapter(classOf[ClientCapabilities], new JsonDeserializer[ClientCapabilities] {
        override def deserialize(json: JsonElement, t: Type, ctx: JsonDeserializationContext): ClientCapabilities =
          plain.fromJson(json, classOf[AlsClientCapabilities])
      })
    }
  }
}
