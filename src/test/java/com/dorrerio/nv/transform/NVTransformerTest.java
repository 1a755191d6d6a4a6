/*
 * Runs the example transform host on the paidDebug variant into target/transform-test. It then
 * reads the rewritten classes back with Javassist to check which methods gained start and end
 * calls and which superclass the application class now has.
 */
package com.dorrerio.nv.transform;

import static org.junit.Assert.assertEquals;

import com.dorrerio.nv.transform.example.NVTransformExample;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javassist.CtClass;

import org.junit.Test;

/** NVTransformer run by the example host on the sample app of stubs/android (README, "Android transform"). */
public class NVTransformerTest {
    @Test
    public void instrumentsTracedAndProfiledMethodsAndReparentsTheApplication() throws Exception {
        // run returns the output folder; the checked classes are read from its folders/app tree.
        File out = NVTransformExample.run(new File("target/transform-test"), "paidDebug");
        CtClass checkout = NVTransformExample.read(new File(out, "folders/app/com/example/shop/Checkout.class"));
        List<String> startEnd = Arrays.asList("methodStartApi", "methodEndApi");
        assertEquals(startEnd, NVTransformExample.nvCapCalls(checkout.getDeclaredMethod("pay")));      // @NVTrace
        assertEquals(startEnd, NVTransformExample.nvCapCalls(checkout.getDeclaredMethod("receipt")));  // profile entry
        // total is expected to gain no calls at all.
        assertEquals(Collections.emptyList(), NVTransformExample.nvCapCalls(checkout.getDeclaredMethod("total")));
        // The transform fills the static NvMetaDataRequest.hashMap, and exactly four entries are
        // expected; its keys serve as the failure message. Since the map is static, anything else
        // in the same JVM that adds to it changes this count.
        assertEquals(NvMetaDataRequest.hashMap.keySet().toString(), 4, NvMetaDataRequest.hashMap.size());
        CtClass app = NVTransformExample.read(new File(out, "folders/app/com/example/shop/ShopApp.class"));
        // ClassFile.getSuperclass gives the dotted superclass name as written in the rewritten
        // class.
        assertEquals("com.dorrerio.nvcap.app.NvApplication", app.getClassFile().getSuperclass());
    }
}
