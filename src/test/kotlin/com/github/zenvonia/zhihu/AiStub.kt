/*
 * Runs the Python AI stub as a child process with its output discarded, waits until its port
 * accepts connections, and kills the process on close.
 */
package com.github.zenvonia.zhihu

import java.net.ServerSocket
import java.net.Socket

/** stubs/ai_stub.py on [port] (a free one unless given), accepting the key of settings/custom_ai.json. */
internal class AiStub(private val port: Int = ServerSocket(0).use { it.localPort }) : AutoCloseable {
    private val process = ProcessBuilder("python3", "stubs/ai_stub.py", "--port", "$port", "--key", "test-key")
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    val url = "http://127.0.0.1:$port"

    init {
        // The check makes up to 100 connection attempts, sleeping 100 ms after each failure, so it
        // waits about ten seconds before failing.
        check((1..100).any { runCatching { Socket("127.0.0.1", port).close() }.isSuccess.also { up -> if (!up) Thread.sleep(100) } }) {
            "ai stub did not start"
        }
    }

    override fun close() = process.destroy()
}
