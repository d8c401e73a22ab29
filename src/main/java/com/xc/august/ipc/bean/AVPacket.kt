/*
 * Copies a CallAVPacket into a local AVPacket holding the same stream fields, converting payloads
 * of three audio format codes to AAC on the way. The companion copy returns null when the source
 * is null or when AAC conversion returns null.
 */
package com.xc.august.ipc.bean

import com.xc.august.ipc.util.Coding
import user.CallAVPacket

class AVPacket {
    companion object{
        fun copy(packet: CallAVPacket?): AVPacket? {
            val copy = AVPacket()
            if (packet == null) {
                // This check runs before any source field is read, so a null input yields null
                // rather than a packet with unset fields.
                return null
            }
            // these audio formats are converted to AAC before use
            if (packet.getAVFormat() == 41 || packet.getAVFormat() == 21 || packet.getAVFormat() == 91) {
                // The elvis return discards the whole packet when decodeToAac returns null, so
                // copy never hands out an AVPacket whose payload is unset.
                copy.payload = Coding.INSTANCE.decodeToAac(packet.payload) ?: return null
            } else {
                copy.payload = packet.payload
            }
            copy.did = packet.did
            copy.aviFrame = packet.getAVIFrame()
            copy.avFormat = packet.getAVFormat()
            copy.avChannel = packet.getAVChannel()
            copy.avSeq = packet.getAVSeq()
            copy.timestamp = packet.timestamp
            copy.source = packet.source
            copy.fileId = packet.fileID
            copy.extData = packet.extData
            copy.extJSON = packet.extJSON
            return copy
        }
    }
    /**
     * Both lateinit fields throw if read before assignment; copy assigns both.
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
