// Stand-in for the in-app update SDK's server (it cannot be had here): an HTTPS server on this
// machine's loopback address, with a certificate of its own made by the JDK's keytool. It answers
// the SDK's release check from a release feed, the properties file that the system property
// appcenter.releaseFeed names (shortVersion, releaseNotes, mandatoryUpdate, and version, the
// release's version code, 1 unless given); no file, or no shortVersion in it, means no release.
// It takes the SDK's logs and keeps the path of each request that it gets.
package releaseserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Collections
import java.util.Properties
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory

class ReleaseServer private constructor(keyStore: KeyStore) {
    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The paths asked for, with their queries, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    /** Connects to this server alone: it trusts only this server's certificate. */
    val socketFactory: SSLSocketFactory

    val url: String get() = "https://${server.address.address.hostAddress}:${server.address.port}"

    init {
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keys.init(keyStore, PASSWORD)
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) })
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trust.init(keyStore)
        socketFactory = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }.socketFactory
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.toString()
        requests += path
        exchange.requestBody.readBytes()
        val (status, body) = when {
            path.startsWith("/logs") -> 200 to "{}"
            RELEASE_PATH.matches(path.substringBefore('?')) ->
                readFeed()?.let { 200 to releaseJson(it) } ?: (404 to JSONObject().put("code", "not_found").toString())
            else -> 404 to "{}"
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun readFeed(): Properties? {
        val file = System.getProperty(FEED_PROPERTY)?.let(::File)?.takeIf { it.isFile } ?: return null
        val feed = Properties()
        file.inputStream().use { feed.load(it) }
        return feed.takeIf { it.getProperty("shortVersion") != null }
    }

    /** The release details as the SDK reads them. */
    fun releaseJson(feed: Properties): String {
        val shortVersion = feed.getProperty("shortVersion")
        val version = feed.getProperty("version")?.toInt() ?: 1
        val hash = MessageDigest.getInstance("SHA-256").digest("$shortVersion:$version".toByteArray())
        return JSONObject()
            .put("id", version)
            .put("version", version)
            .put("short_version", shortVersion)
            .put("size", 0)
            .put("release_notes", feed.getProperty("releaseNotes") ?: JSONObject.NULL)
            .put("android_min_api_level", 1)
            .put("fileExtension", "apk")
            .put("download_url", "$url/releases/$version.apk")
            .put("mandatory_update", feed.getProperty("mandatoryUpdate").toBoolean())
            .put("package_hashes", JSONArray().put(hash.joinToString("") { "%02x".format(it) }))
            .put("distribution_group_id", "public")
            .toString()
    }

    companion object {
        const val FEED_PROPERTY = "appcenter.releaseFeed"
        private val RELEASE_PATH = Regex("/public/sdk/apps/[^/]+/releases/latest")
        private val PASSWORD = "release-server".toCharArray()

        /** A key and a self-signed certificate for 127.0.0.1, made once a run. */
        private val keyStore: KeyStore by lazy {
            val file = File.createTempFile("release-server", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "1",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", String(PASSWORD)
            ).redirectErrorStream(true).start()
            val output = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "keytool failed: $output" }
            KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASSWORD) } }
        }

        fun start(): ReleaseServer = ReleaseServer(keyStore)
    }
}
