/*
 * When invoked, sends the navigator to a Person destination built from the person's id, its
 * urlToken (or an empty string when that is null) and plainName.
 */
package com.github.zenvonia.zhihu.ui

import com.github.zenvonia.zhihu.data.DataHolder
import com.github.zenvonia.zhihu.navigation.Navigator
import com.github.zenvonia.zhihu.navigation.Person

private class PersonClickAction(
    private val navigator: Navigator,
    private val person: DataHolder.People,
    private val plainName: String,
) : () -> Unit {
    override fun invoke() {
        navigator.onNavigate(Person(person.id, person.urlToken ?: "", plainName))
    }
}
