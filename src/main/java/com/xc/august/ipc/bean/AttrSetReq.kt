package com.xc.august.ipc.bean

/**
 * file_attr 0 is a plain file, 1 a favourite.
 */
class AttrSetReq(var file_id: Long = 0, var file_attr: Int = 0)
