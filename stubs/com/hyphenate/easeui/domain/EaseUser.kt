// Stand-in for EaseUI's user profile: the name the chat screens show for an account
package com.hyphenate.easeui.domain

class EaseUser(val username: String) {
    var nickname: String = username
}
