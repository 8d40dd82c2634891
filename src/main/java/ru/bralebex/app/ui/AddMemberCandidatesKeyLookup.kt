/*
 * Maps a list index to the key function's result for that item.
 */
package ru.bralebex.app.ui

class AddMemberCandidatesKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
    return key(items[index])
  }
}
