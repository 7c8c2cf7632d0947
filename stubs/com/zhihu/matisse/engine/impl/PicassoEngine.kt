// Stand-in for Matisse's PicassoEngine (not served here): Matisse's own thumbnail loader, which the system picker doesn't need.
package com.zhihu.matisse.engine.impl

class PicassoEngine
