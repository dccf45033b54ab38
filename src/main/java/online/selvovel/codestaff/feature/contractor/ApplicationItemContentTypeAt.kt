/*
 * Turns an index into a content type by applying the given function to the application at that
 * position.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Application

private class ApplicationItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Application>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
