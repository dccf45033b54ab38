package online.selvovel.codestaff.feature.contractor

private class ApplicationNullContentType : (Any?) -> Nothing? {

    override fun invoke(p1: Any?): Nothing? {
        // One shared content type for all application rows.
        return null
    }
}
