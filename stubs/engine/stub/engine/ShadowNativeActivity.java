// Stand-in for android.app.NativeActivity under Robolectric (the host): no native code is loaded.
package stub.engine;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for android.app.NativeActivity under Robolectric: runs Activity.onCreate in place of
 * loading the native code (NativeActivity casts the class loader to BaseDexClassLoader).
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
  @RealObject private NativeActivity real;

  @Implementation
  protected void onCreate(Bundle savedInstanceState) {
    // Only Activity.onCreate runs; the real NativeActivity.onCreate also loads the app's native
    // library and starts its code.
    reflector(ActivityReflector.class, real).onCreate(savedInstanceState);
  }

  @ForType(Activity.class)
  interface ActivityReflector {
    @Direct
    void onCreate(Bundle savedInstanceState);
  }
}
