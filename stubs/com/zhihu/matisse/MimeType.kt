// Stand-in for Matisse's MimeType (com.zhihu.matisse, not served here): the image types the chooser offers.
package com.zhihu.matisse

enum class MimeType(val mime: String) {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif");

    companion object {
        @JvmStatic
        fun of(type: MimeType, vararg rest: MimeType): Set<MimeType> = linkedSetOf(type, *rest)
    }
}
