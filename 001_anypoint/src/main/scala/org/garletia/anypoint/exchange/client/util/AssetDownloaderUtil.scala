/*
 * Reads everything at a URL into memory and returns it as a byte array, doing the blocking read on
 * the global execution context so the caller gets a Future that fails if opening or reading fails.
 */
package org.garletia.anypoint.exchange.client.util

import java.io.ByteArrayOutputStream
import java.net.URL

import scala.concurrent.Future

class AssetDownloaderUtil {

  def downloadAsset(uri: String): Future[Array[Byte]] = {
    import scala.concurrent.ExecutionContext.Implicits.global

    Future {
      val url          = new URL(uri)
      val inputStream  = url.openConnection().getInputStream
      val outputStream = new ByteArrayOutputStream()
      try {
        val buffer    = new Array[Byte](1024)
        var bytesRead = inputStream.read(buffer)
        // read returns -1 only at end of stream, and each pass writes just the bytesRead bytes it
        // filled, which may be fewer than 1024.
        while (bytesRead != -1) {
          outputStream.write(buffer, 0, bytesRead)
          bytesRead = inputStream.read(buffer)
        }
        outputStream.toByteArray
      } finally {
        inputStream.close()
        outputStream.close()
      }
    }
  }
}
