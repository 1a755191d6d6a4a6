// Stand-in for android.app.Application of the SDK's android.jar: NVTransformExample builds
// <sdk>/platforms/android-26/android.jar from it, the jar the transform's class pool reads.
package android.app;

/**
 * Extends Object here, unlike the SDK's Application, which extends ContextWrapper and so carries
 * every Context method.
 */
public class Application {
    public void onCreate() {
    }
}
