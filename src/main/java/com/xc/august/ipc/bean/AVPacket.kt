package com.xc.august.ipc.bean

import com.xc.august.ipc.util.Coding
import user.CallAVPacket

class AVPacket {
    companion object{
        /**
         * Returns null for a null input, and also when AAC decoding of a listed format returns
         * null, so callers must handle a dropped packet.
         */
        fun copy(d: CallAVPacket?): AVPacket? {
            val t = AVPacket()
            if (d == null) {
                return null
            }
            // these audio formats are converted to AAC before use
            if (d.getAVFormat() == 41 || d.getAVFormat() == 21 || d.getAVFormat() == 91) {
                t.payload = Coding.INSTANCE.decodeToAac(d.payload) ?: return null
            } else {
                t.payload = d.payload
            }
            t.did = d.did
            t.aviFrame = d.getAVIFrame()
            // Keeps the source format code, so for the converted formats the payload is AAC while
            // avFormat still reads 41, 21 or 91.
            t.avFormat = d.getAVFormat()
            t.avChannel = d.getAVChannel()
            t.avSeq = d.getAVSeq()
            t.timestamp = d.timestamp
            t.source = d.source
            t.fileId = d.fileID
            t.extData = d.extData
            t.extJSON = d.extJSON
            return t
        }
    }
    /**
     * Only copy sets these; reading them on a directly constructed instance throws.
     */
    lateinit var did:String
    lateinit var payload: ByteArray
    var aviFrame = 0
    var avFormat = 0
    var avChannel = 0
    var avSeq = 0
    var timestamp: Long = 0
    var source = 0
    var fileId: Long = 0
    var extData: ByteArray? = null
    var extJSON: String? = null
}
