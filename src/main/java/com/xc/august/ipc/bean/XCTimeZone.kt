package com.xc.august.ipc.bean

class XCTimeZone
