// The test host's Application (named in robolectric.properties): installs the device stand-ins
// before any activity starts. Not part of the app.
package stubs

import android.app.Application
import java.security.Security

class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Security.addProvider(AndroidKeyStoreStub())
    }
}
