package com.xc.august.ipc.bean

/**
 * One page of a folder: its sub-folders, and the files that pass the type and attribute filters
 * (total counts them all).
 */
class DirList(
        var dir_path: String = "",
        var page: Int = 0,
        var page_size: Int = 0,
        var total: Int = 0,
        var dirs: List<String>? = null,
        var files: List<XCFile>? = null
) {
    class XCFile(
            var file_id: Long = 0,
            var file_name: String = "",
            var file_type: Int = 0,
            var file_attr: Int = 0,
            var file_size: Long = 0)
}
