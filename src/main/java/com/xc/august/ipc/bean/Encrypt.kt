package com.xc.august.ipc.bean

import java.security.MessageDigest

object Encrypt {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes, so "" gives "d41d8cd98f00b204e9800998ecf8427e".
     */
    fun getStringMD5(value: String): String {
        return MessageDigest.getInstance("MD5").digest(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
