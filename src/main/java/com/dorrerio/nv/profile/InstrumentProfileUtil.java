/*
 * load parses the file into two instance collections and one static application name; the two
 * isInstrEnableFQC checks only read them, so load must run before any check. Each load resets all
 * three first, so loading again replaces the earlier profile rather than merging with it. Because
 * the application name is static, it is shared by every instance and holds whatever the last load
 * set, null included.
 */
package com.dorrerio.nv.profile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Instrumentation profile of the NV Gradle plug-in: which classes and methods NVTransformer instruments besides the
 * ones marked @NVTrace, and the app's Application class, which it moves onto NvApplication.
 *
 * The profile is a plain text file (its path is NVPluginExtension.profilesConfig), one entry a line; blank lines
 * and lines starting with '#' are skipped:
 * <pre>
 * application=com.example.shop.ShopApp   the app's Application class
 * com.example.shop.Cart                  every method of the class
 * com.example.shop.Checkout#receipt      one method of the class (all its overloads)
 * </pre>
 * A class with a listed method counts as enabled, so that its methods are looked at. Without a profile (null path)
 * nothing is enabled and there is no application class.
 */
public class InstrumentProfileUtil {
    /**
     * Static: the last load on any instance wins, including a reset to null.
     */
    private static String applicationClassName = null;

    private final Set<String> enabledClasses = new HashSet<>();
    /**
     * Class name to method names; only names are kept, so one entry covers every overload.
     */
    private final Map<String, Set<String>> enabledMethods = new HashMap<>();

    public void load(String profilesConfig) throws IOException {
        enabledClasses.clear();
        enabledMethods.clear();
        applicationClassName = null;
        if (profilesConfig == null)
            return;
        // A missing or unreadable file throws IOException to the caller; the collections were
        // already cleared, so they stay empty.
        for (String line : Files.readAllLines(Paths.get(profilesConfig), StandardCharsets.UTF_8)) {
            line = line.trim();
            // Comment lines are dropped here, before the '#' split below, so they are never read
            // as method entries.
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            // Checked before the '#' split, so an application line is taken whole even if it holds
            // a '#'.
            if (line.startsWith("application=")) {
                applicationClassName = line.substring("application=".length()).trim();
                continue;
            }
            // Splits at the first '#': an entry a.B#c#d gives class a.B and method name c#d.
            int hash = line.indexOf('#');
            if (hash == -1)
                enabledClasses.add(line);
            else
                enabledMethods.computeIfAbsent(line.substring(0, hash).trim(), k -> new HashSet<>()).add(line.substring(hash + 1).trim());
        }
        // The second count is of classes that have a method list, not of methods.
        System.out.println("NvPlugin - profile " + profilesConfig + ": " + enabledClasses.size() + " classes, " + enabledMethods.size() + " classes with methods, application " + applicationClassName);
    }

    public boolean isInstrEnableFQC(String className) {
        // A class listed only through its methods also counts here.
        return enabledClasses.contains(className) || enabledMethods.containsKey(className);
    }

    public boolean isInstrEnableFQC(String className, String methodName) {
        // A whole-class entry wins over any method list for the same class.
        if (enabledClasses.contains(className))
            return true;
        Set<String> methods = enabledMethods.get(className);
        return methods != null && methods.contains(methodName);
    }

    public static String getApplicationClassName() {
        return applicationClassName;
    }
}
