// The test host's Application (named in robolectric.properties): installs the device stand-ins
// before any activity starts, and, since Robolectric starts each test as a new "process" with a new
// Application, drops the view-model factory singleton that would keep the first one. Not part of
// the app.
package stubs

import android.app.Application
import androidx.lifecycle.ViewModelProvider
import java.security.Security

class HostApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        Security.addProvider(AndroidKeyStoreStub())
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
    }
}
