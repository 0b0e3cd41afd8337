/*
 * Starts the Python WebDAV stub with the given credentials on a free port and waits about ten
 * seconds for it to accept connections, killing it and throwing otherwise. Unlike the release and
 * site stubs it sets no system property.
 */
package com.github.zenvonia.zhihu

import java.net.ServerSocket
import java.net.Socket

/**
 * stubs/webdav_stub.py run on a free port, accepting [user] with [password].
 */
internal class WebDavStub(user: String, password: String) : AutoCloseable {
    private val port = ServerSocket(0).use { it.localPort }
    private val process = ProcessBuilder(
        "python3", "stubs/webdav_stub.py", "--port", "$port", "--user", user, "--password", password,
    ).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val url = "http://127.0.0.1:$port/"

    init {
        val started = (1..100).any {
            runCatching { Socket("127.0.0.1", port).close() }.isSuccess.also { up -> if (!up) Thread.sleep(100) }
        }
        if (!started) {
            process.destroy()
            error("WebDAV stub did not start on port $port")
        }
    }

    override fun close() {
        process.destroy()
    }
}
