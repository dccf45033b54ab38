/*
 * Content-type function that ignores its item and always returns null.
 */
package online.selvovel.codestaff.feature.contractor

private class ApplicationNullContentType : (Any?) -> Nothing? {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
