/*
 * Starts the program from the command line. The flags set the port, uid, gid and mode, and a flag
 * that takes a value stores its name until the next argument fills it in. After parsing, the
 * program picks a document directory by mode. It then either creates the databases or starts the
 * web server. The server is started before privileges are dropped, and the program exits if it is
 * still root after the drop.
 */
package uk.co.ixrerix.brentwood.home

import java.io.File

import uk.co.ixrerix.brentwood.util.setPrettyPrint

object IxreRix {

    @JvmStatic
    fun main(vararg argv: String) {

        var endedFlags = false
        // Holds the name of the option whose value is expected next, or "" when none is pending.
        var paramName = ""

        var port = 80
        var uid = -1
        var gid = -1
        var isDevelopment = false
        var isMusicOnly = false
        var createDB = false

        // "--" is accepted only once and only when no option value is pending. Any argument after
        // it comes back here with endedFlags true and throws.
        fun unnamedParameter(value: String) {
            if (value == "--" && !endedFlags) {
                endedFlags = true
            } else {
                throw IllegalStateException("Unexpected parameter : $value")
            }
        }

        for (arg in argv) {
            if (endedFlags) {
                unnamedParameter(arg)
                continue
            }
            when (arg) {
                "--compact" -> {
                    setPrettyPrint(false)
                }
                "--port" -> paramName = "port"
                "--uid" -> paramName = "uid"
                "--gid" -> paramName = "gid"
                "--musicOnly" -> {
                    // musicOnly also turns on development mode, so it picks the development
                    // document directory too.
                    isDevelopment = true
                    isMusicOnly = true
                }
                "--development" -> isDevelopment = true
                "--createDB" -> createDB = true
                "-h", "--help" -> {
                    println(
                        """
Usage:
    brentwood --help            Shows this message
    brentwood --createDB        Creates empty databases (if they don't already exist)
    brentwood [OPTIONS]...      Starts the web server

    Options :
    
        --port              The default port is 80 (so start it as root, and drop privileges with --uid and --gid).
        --uid  N            After the webserver has been created, drop back user privileges
        --gid  N            After the webserver has been created, drop back group privileges
        --development       uses different config values suitable for development
        --musicOnly         
        --compact           Omits unnecessary whitespace in the HTML

"""
                    )
                    // Exits straight after printing the help, so any other arguments are ignored.
                    kotlin.system.exitProcess(0)
                }
                else -> {
                    // Value of the preceding option, or an unnamed parameter
                    when (paramName) {
                        "port" -> port = arg.toInt()
                        "uid" -> uid = arg.toInt()
                        "gid" -> gid = arg.toInt()
                        else -> unnamedParameter(arg)
                    }
                    // Resets after each value, so an option consumes only the one argument that
                    // follows it.
                    paramName = ""
                }
            }
        }

        val documentDir: File =
            if (isDevelopment) File("/home/devuser/tmp/sitedocs") else File("/gidea/documents/sitedocs.example/")

        if (createDB) {
            println("Creating database files (if they don't already exist")
            // Privileges are dropped before the databases are created, so the files are made under
            // the given uid and gid.
            dropPrivileges(uid, gid)
            createDatabases(documentDir)
        } else {

            // The server is started before privileges are dropped, so it can bind port 80 as root.
            // wait = false returns at once so the drop can follow.
            createServer(port, documentDir, isDevelopment, isMusicOnly).start(wait = false)

            dropPrivileges(uid, gid)

            // This catches the case where --uid or --gid was not given or did not leave root.
            if (Privileges.getuid() == 0 || Privileges.getgid() == 0) {
                System.err.println("Running as root is not allowed. Aborting.")
                kotlin.system.exitProcess(1)
            }
            if (isDevelopment) {
                println("Development servers : http://fakepublic:$port/ and http://fakeprivate:$port/")
            }
        }
    }
}
