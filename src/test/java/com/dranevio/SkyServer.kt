package com.dranevio

import java.io.File

/**
 * Runs the stand-in server (stubs/server/SkyServer.java) on the port that the build points the
 * app at (dranevio.server and dranevio.ping in pom.xml), for the tests that need it up or down.
 */
object SkyServer {
    const val PORT = 8787
    val received = File("target/received")
    private var process: Process? = null

    fun start() {
        if (process?.isAlive == true) return
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "-Dreceived=${received.path}", "stubs/server/SkyServer.java", "$PORT")
            .redirectErrorStream(true).start()
        check(process!!.inputStream.bufferedReader().readLine().orEmpty().contains("listening"))
    }

    fun stop() {
        process?.destroy()
        process?.waitFor()
    }
}
