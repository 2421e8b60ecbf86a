// Stand-in for the labelling service that RemoteLabeler calls (the real service can't be had
// here). It listens on 127.0.0.1 and answers a POSTed image with its dominant colour names:
// {"label":"red","alternatives":["white"]}, or 404 when no colour stands out.
// Run: java -cp <app classes>:<kotlin-stdlib> com.selvora.labelservice.LabelServiceKt [port]
package com.selvora.labelservice

import com.google.mlkit.vision.label.dominantColours
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/** Starts the service on [port] (0 picks a free one); the caller stops it. */
fun startLabelService(port: Int = 0): HttpServer {
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { ex ->
        val img = ex.requestBody.use { ImageIO.read(it) }
        val names = img?.let { dominantColours(it.getRGB(0, 0, it.width, it.height, null, 0, it.width), 0.1f).map { c -> c.first } }.orEmpty()
        val body = if (names.isEmpty()) ByteArray(0) else
            "{\"label\":\"${names[0]}\",\"alternatives\":[${names.drop(1).joinToString(",") { "\"$it\"" }}]}".toByteArray()
        ex.sendResponseHeaders(if (names.isEmpty()) 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
    server.start()
    return server
}

fun main(args: Array<String>) {
    val server = startLabelService(args.firstOrNull()?.toInt() ?: 8089)
    println("Label service: set selvora.labeler.url=http://127.0.0.1:${server.address.port}/label")
}
