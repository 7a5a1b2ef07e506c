/*
 * Stand-in for a GitLab server, for the tests of the GitLab tasks: an HTTPS server on localhost with
 * a self-signed certificate made at start, which serves the one API call the tasks make, creating a
 * repository tag, holding the tags in memory. It is not GitLab.
 */
package stubs.gitlab

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * Starts an HTTPS server on a free localhost port with a freshly made self-signed key, recording
 * created tags per project in memory until close.
 */
class GitlabStubServer(private val apiToken: String) : AutoCloseable {

    private val dir: File = Files.createTempDirectory("gitlab-stub").toFile()

    private val keyStore = dir.resolve("server.p12")

    /** A trust store holding the server's certificate, for the clients' javax.net.ssl.trustStore */
    val trustStore: File = dir.resolve("trust.p12")

    val trustStorePassword = "changeit"

    /** Tag names by project path, such as "group/project" */
    val tags = ConcurrentHashMap<String, MutableSet<String>>()

    private val server: HttpsServer

    init {
        keytool("-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
            "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-keystore", keyStore.path)
        val certificate = dir.resolve("server.crt")
        keytool("-exportcert", "-alias", "localhost", "-keystore", keyStore.path, "-file", certificate.path)
        keytool("-importcert", "-noprompt", "-alias", "localhost", "-file", certificate.path, "-keystore", trustStore.path)

        val keys = KeyStore.getInstance("PKCS12").apply { FileInputStream(keyStore).use { load(it, trustStorePassword.toCharArray()) } }
        val sslContext = SSLContext.getInstance("TLS").apply {
            init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, trustStorePassword.toCharArray()) }.keyManagers, null, null)
        }
        server = HttpsServer.create(InetSocketAddress("localhost", 0), 0)
        server.httpsConfigurator = HttpsConfigurator(sslContext)
        server.createContext("/api/v4/projects/", ::handle)
        server.start()
    }

    val port: Int get() = server.address.port

    private fun keytool(vararg arguments: String) {
        val keytool = File(System.getProperty("java.home"), "bin/keytool").path
        val process = ProcessBuilder(listOf(keytool) + arguments + listOf("-storetype", "PKCS12", "-storepass", trustStorePassword))
            .redirectErrorStream(true).start()
        val output = process.inputStream.reader().readText()
        check(process.waitFor() == 0) { "keytool failed: $output" }
    }

    private fun handle(exchange: HttpExchange) = exchange.use {
        // Reads parameters only from the query string; GitLab also accepts them in the request
        // body and the token in a PRIVATE-TOKEN header, both ignored here.
        val params = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        // /api/v4/projects/<url-encoded project path>/repository/tags
        val parts = exchange.requestURI.rawPath.removePrefix("/api/v4/projects/").split('/')
        val project = URLDecoder.decode(parts[0], "UTF-8")
        when {
            params["private_token"] != apiToken -> respond(exchange, 401, """{"message":"401 Unauthorized"}""")
            exchange.requestMethod != "POST" || parts.drop(1) != listOf("repository", "tags") -> respond(exchange, 404, """{"message":"404 Not Found"}""")
            params["tag_name"].isNullOrEmpty() || params["ref"].isNullOrEmpty() -> respond(exchange, 400, """{"message":"tag_name and ref are required"}""")
            // Any ref is accepted and echoed as the target, whereas GitLab rejects a ref it cannot
            // resolve and reports the commit id.
            !tags.getOrPut(project) { ConcurrentHashMap.newKeySet() }.add(params.getValue("tag_name")) ->
                respond(exchange, 400, """{"message":"Tag ${params["tag_name"]} already exists"}""")
            else -> respond(exchange, 201, """{"name":"${params["tag_name"]}","target":"${params["ref"]}","message":null}""")
        }
    }

    private fun respond(exchange: HttpExchange, code: Int, json: String) {
        val body = json.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    override fun close() {
        server.stop(0)
        dir.deleteRecursively()
    }

}
