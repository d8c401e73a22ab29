package com.xc.august.ipc.bean

class XCCustom
