/*
 * Wraps the C library's getuid, getgid, setgid and setuid through JNA so the process can run as
 * another user and group. The setters throw when the native call returns non-zero, so a failed
 * switch is never silent.
 */
package uk.co.ixrerix.brentwood.home

import com.sun.jna.Library
import com.sun.jna.Native

object Privileges {

    interface CLibrary : Library {
        fun getuid(): Int
        fun getgid(): Int
        fun setgid(gid : Int): Int
        fun setuid(uid : Int): Int

        companion object {
            val INSTANCE: CLibrary = Native.load("c", CLibrary::class.java)
        }
    }

    fun getuid() = CLibrary.INSTANCE.getuid()

    fun getgid() = CLibrary.INSTANCE.getgid()

    fun setgid( gid : Int ) {
        if ( CLibrary.INSTANCE.setgid(gid) != 0) {
            throw Exception("Failed to set gid to $gid")
        }
    }

    fun setuid( uid : Int ) {
        if ( CLibrary.INSTANCE.setuid(uid) != 0) {
            throw Exception("Failed to set uid to $uid")
        }
    }

}

/**
 * Sets the group, then the user (a negative id is left as it is).
 */
fun dropPrivileges(uid: Int, gid: Int) {
    // The group is set first, because once the user id is no longer privileged, setgid would be
    // refused.
    if (gid >= 0) Privileges.setgid(gid)
    if (uid >= 0) Privileges.setuid(uid)
}
