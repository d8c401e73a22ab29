/*
 * Request that Ipc.fileAdd sends as JSON; its field names become the keys.
 */
package com.xc.august.ipc.bean

class FileAddReq(var file_id: Long = 0, var dir_path: String = "/", var file_name: String = "", var file_type: Int = 0)
