/*
 * Applies the content-type function to the job at the given index of items; an out-of-range index
 * throws.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Job

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Job>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
