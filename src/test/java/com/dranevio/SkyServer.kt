/*
 * Starts and stops a separate JVM that runs the single-file Java server on PORT, and every test
 * shares it through this object. Call start() before a test that needs the server up and stop()
 * after it.
 */
package com.dranevio

import java.io.File

/**
 * Runs the stand-in server (stubs/server/SkyServer.java) on the port that the build points the
 * app at (sky.port, dranevio.server and dranevio.ping in pom.xml), for the tests that need it up or down.
 * Each start begins with an empty [received] folder.
 */
object SkyServer {
    val PORT = System.getProperty("sky.port", "8787").toInt()
    val received = File("target/received")
    private var process: Process? = null

    fun start() {
        // A second start while the process is still alive keeps the running server and the files
        // it has already received.
        if (process?.isAlive == true) return
        received.deleteRecursively()
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "-Dreceived=${received.path}", "stubs/server/SkyServer.java", "$PORT")
            .redirectErrorStream(true).start()
        // Reads the first line of output, which includes stderr. start throws
        // IllegalStateException unless that line contains "listening", so it only returns once the
        // server has reported ready. A process that exits without output gives a null line, which
        // becomes empty and fails the check too.
        check(process!!.inputStream.bufferedReader().readLine().orEmpty().contains("listening"))
    }

    fun stop() {
        process?.destroy()
        // waitFor makes stop return only after the process has exited, so a later start can bind
        // the same port again.
        process?.waitFor()
    }
}
