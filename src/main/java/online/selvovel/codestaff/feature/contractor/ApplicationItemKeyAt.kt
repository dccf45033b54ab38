/*
 * Applies the key function to the application at the given index of items; an out-of-range index
 * throws.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Application

private class ApplicationItemKeyAt(
    private val key: (Any) -> Any?,
    private val items: List<Application>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
