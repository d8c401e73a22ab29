/*
 * Receives one set of stream format parameters: encryption, codecs, sound settings, picture count
 * and type, time.
 */
package com.xc.august.ipc.bean

interface ICloudFormat {
    fun callback(encrypt: Int, video_format: Int, audio_format: Int, sound_frequency: Int, sound_depth: Int, sound_channel: Int, picture_num: Int, picture_type: Int, time: Long)
}
