/*
 * Plain public fields with defaults: a build block that sets nothing leaves instrumentation off,
 * matches no variant, and leaves profilesConfig and authURL null.
 */
package com.dorrerio.nv.gradle;

import java.util.ArrayList;

/**
 * Settings of the NV Gradle plug-in, the object behind its block in an app's build file. The plug-in hands it to
 * NVTransformer, which instruments a variant only when enableInstr is set and the variant name contains one of the
 * variation entries, loads profilesConfig (the path of an instrumentation profile, see InstrumentProfileUtil) and
 * builds the method-map upload address of NvMetaDataRequest from authURL.
 */
public class NVPluginExtension {
    public boolean enableInstr = false;
    public Iterable<String> variation = new ArrayList<>();
    /**
     * Null makes InstrumentProfileUtil.load enable nothing.
     */
    public String profilesConfig;
    public String authURL;
}
