// Stand-in for Matisse's CaptureStrategy (not served here): where a captured photo would be stored.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String)
