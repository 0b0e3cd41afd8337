/*
 * Starts the Python release stub as a child process on a port the JVM found free and waits until
 * it accepts connections. Only then does it point the app's GitHub URL property at the stub. Tests
 * call publish to add releases, and close clears the property and stops the process.
 */
package com.github.zenvonia.zhihu

import com.github.zenvonia.zhihu.account.GITHUB_URL_PROPERTY
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.Socket
import java.net.URI

/**
 * stubs/release_stub.py run on a free port, with the app's requests for GitHub pointed at it until
 * [close].
 */
internal class ReleaseStub : AutoCloseable {
    /**
     * Binding port 0 lets the OS choose a free port; the socket closes at once so the stub can
     * bind the same number.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder("python3", "stubs/release_stub.py", "--port", "$port")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val url = "http://127.0.0.1:$port"

    init {
        // Up to 100 connection attempts with a 100 ms sleep after each failure, about ten seconds
        // in all; any stops at the first successful connect.
        val started = (1..100).any {
            runCatching { Socket("127.0.0.1", port).close() }.isSuccess.also { up -> if (!up) Thread.sleep(100) }
        }
        if (!started) {
            process.destroy()
            error("release stub did not start on port $port")
        }
        // Set only after the stub answers, so no request is sent to a port nobody listens on yet.
        System.setProperty(GITHUB_URL_PROPERTY, url)
    }

    /** Publishes release [versionName] ([versionCode]) of the app's repository with both APKs, as CI would. */
    fun publish(versionName: String, versionCode: Int) {
        val connection = URI("$url/repos/example-owner/Zhihu-Hyperion/releases").toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write(
                """{"tag_name": "v$versionName", "version_name": "$versionName", "version_code": $versionCode,
                   "assets": {"ANDROID_FULL": "full $versionName", "ANDROID_LITE": "lite $versionName"}}""".toByteArray(),
            )
        }
        // The stub answers 201 once it has stored the release; for example publish("1.2", 12)
        // sends tag "v1.2" with assets "full 1.2" and "lite 1.2".
        check(connection.responseCode == 201) { "publishing failed: ${connection.responseCode}" }
        connection.disconnect()
    }

    override fun close() {
        System.clearProperty(GITHUB_URL_PROPERTY)
        process.destroy()
    }
}
