package com.xc.august.ipc.bean

class FileAddReq(var file_id: Long = 0)
