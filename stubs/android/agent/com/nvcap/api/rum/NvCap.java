// Stand-in for the mobile agent's NvCap: the calls NVTransformer inserts at the start and end of traced methods.
// It times each method id and prints the time.
package com.nvcap.api.rum;

import java.util.HashMap;
import java.util.Map;

public class NvCap {
    private static final Map<Integer, Long> started = new HashMap<>();

    public static void methodStartApi(int methodId) {
        started.put(methodId, System.nanoTime());
    }

    public static void methodEndApi(int methodId) {
        Long start = started.remove(methodId);
        if (start != null)
            System.out.println("method " + methodId + ": " + (System.nanoTime() - start) / 1000 + " us");
    }
}
