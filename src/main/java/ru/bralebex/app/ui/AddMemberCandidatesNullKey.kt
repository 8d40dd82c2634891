/*
 * A function that ignores its argument and always returns null.
 */
package ru.bralebex.app.ui

object AddMemberCandidatesNullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
