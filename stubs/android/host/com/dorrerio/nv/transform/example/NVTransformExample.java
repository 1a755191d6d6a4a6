// Example host of NVTransformer: plays the part of the Android build that registers the transform and nothing more.
// It compiles the sample app (stubs/android/app) against an android.jar stand-in (stubs/android/sdk) and the mobile
// agent stand-in (stubs/android/agent, as a library jar), runs NVTransformer on them for one variant, and prints what
// the transform changed. Run it from the project root (README, "Android transform").
package com.dorrerio.nv.transform.example;

import com.android.build.api.transform.Context;
import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.QualifiedContent;
import com.android.build.api.transform.SecondaryInput;
import com.android.build.api.transform.Status;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.api.transform.TransformOutputProvider;
import com.android.build.gradle.BaseExtension;
import com.dorrerio.nv.gradle.NVPluginExtension;
import com.dorrerio.nv.transform.NVTransformer;
import com.dorrerio.nv.transform.NvMetaDataRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtMethod;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;

import javax.tools.ToolProvider;

import org.apache.commons.io.FileUtils;
import org.gradle.api.logging.LoggingManager;
import org.gradle.workers.WorkerExecutor;

public class NVTransformExample {
    static final String SOURCES = "stubs/android";
    static final String COMPILE_SDK = "android-26";

    /** Builds the inputs under work, runs the transform for the variant and returns the transform's output root. */
    public static File run(File work, String variant) throws Exception {
        FileUtils.deleteDirectory(work);
        File sdk = new File(work, "sdk");
        File androidJar = jar(compile(SOURCES + "/sdk", new File(work, "build/sdk")), new File(sdk, "platforms/" + COMPILE_SDK + "/android.jar"));
        File agentJar = jar(compile(SOURCES + "/agent", new File(work, "build/agent"), androidJar), new File(work, "build/libs/nvcap-agent.jar"));
        File appClasses = compile(SOURCES + "/app", new File(work, "build/classes/app"), androidJar, agentJar);

        NVPluginExtension nv = new NVPluginExtension();
        nv.enableInstr = true;
        nv.variation = Collections.singletonList("Debug");
        nv.profilesConfig = SOURCES + "/nv-profile.txt";

        Host host = new Host(variant, new File(work, "transforms/NVTransformer/" + variant), new File(work, "tmp"));
        Content app = new Content("app", appClasses, QualifiedContent.Scope.PROJECT);
        host.project.add(app);
        host.referenced.add(app);
        host.referenced.add(new Content("nvcap-agent", agentJar, QualifiedContent.Scope.EXTERNAL_LIBRARIES));

        new NVTransformer(new BaseExtension(sdk, COMPILE_SDK, "26.0.2"), nv).transform(host);
        return host.root;
    }

    public static void main(String[] args) throws Exception {
        File work = new File(args.length > 0 ? args[0] : "target/transform-example");
        String variant = args.length > 1 ? args[1] : "freeDebug";
        File out = run(work, variant);

        ClassPool inputs = new ClassPool(true);
        inputs.insertClassPath(new File(work, "build/classes/app").getPath());
        inputs.insertClassPath(new File(work, "build/libs/nvcap-agent.jar").getPath());
        System.out.println("\nWhat NVTransformer changed (variant " + variant + ", output " + out + "):");
        for (File f : FileUtils.listFiles(out, new String[] {"class"}, true)) {
            CtClass after = read(f);
            CtClass before = inputs.get(after.getName());
            String superBefore = before.getClassFile().getSuperclass(), superAfter = after.getClassFile().getSuperclass();
            if (!superAfter.equals(superBefore))
                System.out.println(after.getName() + ": superclass " + superBefore + " -> " + superAfter);
            Set<String> fields = new HashSet<>();
            for (CtField field : before.getDeclaredFields())
                fields.add(field.getName());
            for (CtField field : after.getDeclaredFields())
                if (!fields.contains(field.getName()))
                    System.out.println(after.getName() + ": new field " + field.getName());
            for (CtMethod m : after.getDeclaredMethods())
                if (!nvCapCalls(m).isEmpty())
                    System.out.println(after.getName() + "." + m.getName() + "(): calls NvCap." + nvCapCalls(m));
        }
        System.out.println("method ids: " + NvMetaDataRequest.hashMap);
    }

    /** A class file as Javassist reads it, outside any class path. */
    public static CtClass read(File classFile) throws Exception {
        try (InputStream in = new FileInputStream(classFile)) {
            return new ClassPool(true).makeClass(in);
        }
    }

    /** The NvCap methods a method calls, in order. */
    public static List<String> nvCapCalls(CtMethod method) throws Exception {
        List<String> calls = new ArrayList<>();
        method.instrument(new ExprEditor() {
            @Override
            public void edit(MethodCall call) {
                if (call.getClassName().equals("com.nvcap.api.rum.NvCap"))
                    calls.add(call.getMethodName());
            }
        });
        return calls;
    }

    static File compile(String sources, File classes, File... classpath) {
        List<String> args = new ArrayList<>(List.of("--release", "8", "-d", classes.getPath()));
        if (classpath.length > 0) {
            List<String> paths = new ArrayList<>();
            for (File f : classpath)
                paths.add(f.getPath());
            args.add("-cp");
            args.add(String.join(File.pathSeparator, paths));
        }
        for (File f : FileUtils.listFiles(new File(sources), new String[] {"java"}, true))
            args.add(f.getPath());
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])) != 0)
            throw new IllegalStateException("javac failed on " + sources);
        return classes;
    }

    static File jar(File classes, File jarFile) throws Exception {
        jarFile.getParentFile().mkdirs();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile))) {
            for (File f : FileUtils.listFiles(classes, null, true)) {
                out.putNextEntry(new JarEntry(classes.toURI().relativize(f.toURI()).getPath()));
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        return jarFile;
    }

    /** The Android build's side of one transform run: its context, inputs and output folders. */
    static class Host implements TransformInvocation, Context, TransformOutputProvider {
        final String variant;
        final File root;
        final File tmp;
        final List<Content> project = new ArrayList<>();
        final List<Content> referenced = new ArrayList<>();

        Host(String variant, File root, File tmp) {
            this.variant = variant;
            this.root = root;
            this.tmp = tmp;
        }

        static Collection<TransformInput> input(List<Content> contents) {
            List<JarInput> jars = new ArrayList<>();
            List<DirectoryInput> dirs = new ArrayList<>();
            for (Content c : contents)
                if (c.getFile().isDirectory())
                    dirs.add(c);
                else
                    jars.add(c);
            return Collections.singletonList(new TransformInput() {
                public Collection<JarInput> getJarInputs() {
                    return jars;
                }

                public Collection<DirectoryInput> getDirectoryInputs() {
                    return dirs;
                }
            });
        }

        public Context getContext() {
            return this;
        }

        public Collection<TransformInput> getInputs() {
            return input(project);
        }

        public Collection<TransformInput> getReferencedInputs() {
            return input(referenced);
        }

        public Collection<SecondaryInput> getSecondaryInputs() {
            return Collections.emptyList();
        }

        public TransformOutputProvider getOutputProvider() {
            return this;
        }

        /**
         * Always false here, so the transform never sees an incremental run; the Android build
         * passes true when it can run incrementally.
         */
        public boolean isIncremental() {
            return false;
        }

        /**
         * Returns null, where Gradle's Context hands over a LoggingManager.
         */
        public LoggingManager getLogging() {
            return null;
        }

        public File getTemporaryDir() {
            return tmp;
        }

        public String getPath() {
            return ":app:transformClassesWithNVTransformerFor" + variant;
        }

        public String getVariantName() {
            return variant;
        }

        /**
         * Also null here, where Gradle supplies a WorkerExecutor.
         */
        public WorkerExecutor getWorkerExecutor() {
            return null;
        }

        public void deleteAll() throws java.io.IOException {
            FileUtils.deleteDirectory(root);
        }

        /**
         * The location here depends only on name and format; the plug-in's output provider also
         * builds the content types and scopes into the location it returns.
         */
        public File getContentLocation(String name, Set<QualifiedContent.ContentType> types, Set<? super QualifiedContent.Scope> scopes, Format format) {
            return format == Format.JAR ? new File(root, "jars/" + name + ".jar") : new File(root, "folders/" + name);
        }
    }

    /** A folder or jar of classes handed to the transform. */
    static class Content implements DirectoryInput, JarInput {
        final String name;
        final File file;
        final QualifiedContent.Scope scope;

        Content(String name, File file, QualifiedContent.Scope scope) {
            this.name = name;
            this.file = file;
            this.scope = scope;
        }

        public String getName() {
            return name;
        }

        public File getFile() {
            return file;
        }

        public Set<QualifiedContent.ContentType> getContentTypes() {
            return Collections.singleton(QualifiedContent.DefaultContentType.CLASSES);
        }

        public Set<? super QualifiedContent.Scope> getScopes() {
            return Collections.singleton(scope);
        }

        /**
         * Always empty, so no file is ever reported as changed; in an incremental build the
         * Android build lists the changed files here.
         */
        public Map<File, Status> getChangedFiles() {
            return Collections.emptyMap();
        }

        /**
         * Always NOTCHANGED for every input, whereas the Android build reports ADDED, CHANGED or
         * REMOVED in incremental runs.
         */
        public Status getStatus() {
            return Status.NOTCHANGED;
        }
    }
}
