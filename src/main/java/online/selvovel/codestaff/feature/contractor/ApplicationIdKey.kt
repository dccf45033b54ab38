/*
 * Maps an application to its id, giving each application a key value.
 */
package online.selvovel.codestaff.feature.contractor

import online.selvovel.codestaff.core.Application

private class ApplicationIdKey : (Application) -> Any? {

    override fun invoke(application: Application) = application.id
}
