/*
 * Turns an index into a key by applying the key function to the job at that position.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Job

private class ItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Job>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
