// Stand-in for the Android Gradle plug-in's BaseExtension (the `android { }` block of an app's build): only the
// three getters NVTransformer calls. The real class (com.android.tools.build:gradle:2.3.0, which NVTransformer is
// compiled against) can neither be built nor loaded without a running Gradle; this one is compiled into the test
// classes, which come before that jar on the class path of the tests and of NVTransformExample.
package com.android.build.gradle;

import java.io.File;

public class BaseExtension {
    private final File sdkDirectory;
    private final String compileSdkVersion;
    private final String buildToolsVersion;

    /**
     * The values are fixed at construction here, whereas the plug-in's class has them set from the
     * build script's android block.
     */
    public BaseExtension(File sdkDirectory, String compileSdkVersion, String buildToolsVersion) {
        this.sdkDirectory = sdkDirectory;
        this.compileSdkVersion = compileSdkVersion;
        this.buildToolsVersion = buildToolsVersion;
    }

    public String getBuildToolsVersion() {
        return buildToolsVersion;
    }

    public String getCompileSdkVersion() {
        return compileSdkVersion;
    }

    public File getSdkDirectory() {
        return sdkDirectory;
    }
}
