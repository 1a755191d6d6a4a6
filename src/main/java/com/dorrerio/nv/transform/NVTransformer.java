/*
 * Android Gradle Transform that, for enabled build variants, rewrites compiled classes so selected
 * methods call NvCap.methodStartApi and methodEndApi with a numeric id. transform first builds one
 * Javassist ClassPool over the SDK android.jar and every referenced jar and directory, and records
 * which input holds the app's Application subclass. It then reparents that class chain onto
 * NvApplication or NvMultiDexApplication and processes each jar and directory input. Each input is
 * either rewritten class by class into an output directory or copied unchanged. Method ids live in
 * the static NvMetaDataRequest.hashMap, which transform clears first, so every run must enter
 * through transform.
 */
package com.dorrerio.nv.transform;

import com.android.build.api.transform.DirectoryInput;
import com.android.build.api.transform.Format;
import com.android.build.api.transform.JarInput;
import com.android.build.api.transform.QualifiedContent;
import com.android.build.api.transform.Transform;
import com.android.build.api.transform.TransformException;
import com.android.build.api.transform.TransformInput;
import com.android.build.api.transform.TransformInvocation;
import com.android.build.gradle.BaseExtension;
import com.dorrerio.nv.gradle.NVPluginExtension;
import com.dorrerio.nv.profile.InstrumentProfileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.NotFoundException;

import org.apache.commons.io.FileUtils;

public class NVTransformer extends Transform {
    BaseExtension  android;
    NVPluginExtension extension;
    /**
     * Static, so it outlives transformer instances; transform resets it each enabled run and
     * transformJarClasses clears it after adding the UUID field, so the field is added at most
     * once per run.
     */
    static boolean uuidNotAdded = true;
    /**
     * Set to a fresh random UUID at the start of each enabled run and passed to
     * NvMetaDataRequest.addUUID.
     */
    static String randomUUIDString = "";
    /**
     * Recreated on every transform call and loaded from the profiles config only when enabled; the
     * transform methods query it to choose which classes and methods to instrument.
     */
    public static InstrumentProfileUtil instrumentProfileUtil = null;

    /**
     * True only when isEnable passes and a class pool was built; when false, inputs are copied
     * unchanged except the one holding the custom Application class.
     */
    boolean applyTransform = false;
    /**
     * Built by getClassPool for the current run and shared by every rewrite, so a CtClass edited
     * earlier, such as by instrumentApplicationClass, is written with that edit.
     */
    ClassPool commonClassPool;
    /**
     * File name, not path, of the jar or directory where the Application subclass was found;
     * inputs with this name are rewritten even when instrumentation is disabled, so the reparented
     * superclass reaches the output.
     */
    static String customAppClassJarOrDirInput = "";
    /**
     * Static, and only ever set to false in this class, once the Application class is found.
     */
    static boolean searchEnable = true;

    public NVTransformer(BaseExtension android, NVPluginExtension extension) {
        this.android = android;
        this.extension = extension;
        System.out.println("Android Build Tool Version -  " + this.android.getBuildToolsVersion());
    }

    @Override
    public String getName() {
        return "NVTransformer";
    }

    @Override
    public Set<? super QualifiedContent.Scope> getReferencedScopes() {
        // These scopes decide what getReferencedInputs returns, which getClassPool and transform
        // both iterate.
        Set<QualifiedContent.Scope> scopes = new HashSet<>();
        scopes.add(QualifiedContent.Scope.PROJECT);
        scopes.add(QualifiedContent.Scope.EXTERNAL_LIBRARIES);
        scopes.add(QualifiedContent.Scope.SUB_PROJECTS);
        scopes.add(QualifiedContent.Scope.PROJECT_LOCAL_DEPS);
        scopes.add(QualifiedContent.Scope.SUB_PROJECTS_LOCAL_DEPS);
        return scopes;
    }

    /**
     * Needs enableInstr and a variant name containing one configured entry as a case-sensitive
     * substring, e.g. entry "Debug" matches "freeDebug" but "debug" does not; an empty variation
     * list gives false.
     */
    boolean isEnable(TransformInvocation transformInvocation) {
        if (!extension.enableInstr)
            return false;
        String variantName = transformInvocation.getContext().getVariantName();
        for (String entry : extension.variation){
            if (variantName.indexOf(entry) != -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The system path is appended, then android.jar and each referenced jar and directory are
     * inserted at the head, so later inputs are searched before earlier ones and before
     * android.jar. While adding inputs it runs the Application search until one succeeds. Any
     * exception is printed and null is returned, which transform treats as "do not instrument".
     */
    ClassPool getClassPool(TransformInvocation transformInvocation) {
        // getCompileSdkVersion returns the platform string used as the folder name under
        // platforms, e.g. android-33.
        String androidJar = android.getSdkDirectory().getAbsolutePath() + "/platforms/" + android.getCompileSdkVersion() + "/android.jar";
        ClassPool commonClassPool = new ClassPool();
        try {
            commonClassPool.appendSystemPath();
            commonClassPool.insertClassPath(androidJar);
            Collection<TransformInput> transformInputs = transformInvocation.getReferencedInputs();
            Iterator<TransformInput> transformInputIterator = transformInputs.iterator();
            while (transformInputIterator.hasNext()) {
                TransformInput transformInput = transformInputIterator.next();
                Iterator<JarInput> jarInputIterator = transformInput.getJarInputs().iterator();
                while (jarInputIterator.hasNext()) {
                    JarInput jarinput = jarInputIterator.next();
                    commonClassPool.insertClassPath(jarinput.getFile().getAbsolutePath());
                    if (searchEnable) { //Applied check to search for custom application in jarInput file in below function only once
                        searchingAplicationInJarOrDir(jarinput.getFile(), commonClassPool, InstrumentProfileUtil.getApplicationClassName());
                    }
                }
                Iterator<DirectoryInput> dirInputIterator = transformInput.getDirectoryInputs().iterator();
                DirectoryInput dirInput = null;
                while (dirInputIterator.hasNext()) {
                    dirInput = dirInputIterator.next();
                    commonClassPool.insertClassPath(dirInput.getFile().getAbsolutePath());
                    if (searchEnable) {
                        searchingAplicationInJarOrDir(dirInput.getFile(), commonClassPool, InstrumentProfileUtil.getApplicationClassName());
                    }
                }
            }
            return commonClassPool;
        } catch(Exception e){
            System.out.println("Exception in creating classpool");
            e.printStackTrace();
        }
        return null;
    }

    /****
     * This method is pass CtClass from pool.get(customAppClassName) and search for custom application class file in jarInput.getFile() recursively
     * @param file
     * @param pool
     */
    public static void searchingAplicationInJarOrDir(File file, ClassPool pool, String applicationClass) {
        // Climbs the superclass chain from applicationClass until a class directly extends
        // android.app.Application or androidx.multidex.MultiDexApplication (the Nv base classes
        // excluded), then records file's name and stops further searches. The lookup uses the
        // whole pool built so far, so the recorded input is the one being added when the chain
        // first resolves. Any failure, such as the class not yet being in the pool, is ignored and
        // the next input tries again.
        CtClass appClass=null;
        try{
            appClass=pool.get(applicationClass);
            if(appClass!=null) {
                if (appClass.getSuperclass() != null) {
                    if((appClass.getSuperclass().getName().equals("android.app.Application") && !applicationClass.equals("com.dorrerio.nvcap.app.NvApplication")) || (appClass.getSuperclass().getName().equals("androidx.multidex.MultiDexApplication") && !applicationClass.equals("com.dorrerio.nvcap.app.NvMultiDexApplication"))) {
                        customAppClassJarOrDirInput = file.getName();
                        searchEnable = false;
                    } else {
                        searchingAplicationInJarOrDir(file, pool, appClass.getSuperclass().getName());
                    }
                }
            }
        } catch(Exception e){
        }
    }

    /**
     * For MyApp extends BaseApp extends Application, BaseApp gets NvApplication as its superclass.
     * The change only lives in the pool's CtClass. It is emitted when that class is later written
     * by transformJarClasses or transformInput. A null name does nothing.
     */
    public static void instrumentApplicationClass(ClassPool pool, String applicationClassName) throws Exception {
        if (applicationClassName != null) {
            CtClass ctClassObj = pool.get(applicationClassName);
            // The name checks keep NvApplication and NvMultiDexApplication from being made their
            // own superclass; any other superclass sends the recursion one level up.
            if (ctClassObj.getSuperclass().getName() != null) {
                if ((ctClassObj.getSuperclass().getName().equals("android.app.Application") && !applicationClassName.equals("com.dorrerio.nvcap.app.NvApplication"))
                ) {
                    CtClass nvApplication = pool.getCtClass("com.dorrerio.nvcap.app.NvApplication");
                    ctClassObj.setSuperclass(nvApplication);
                } else if (ctClassObj.getSuperclass().getName().equals("androidx.multidex.MultiDexApplication") && !applicationClassName.equals("com.dorrerio.nvcap.app.NvMultiDexApplication")) {
                    CtClass nvMultiDexApplication = pool.getCtClass("com.dorrerio.nvcap.app.NvMultiDexApplication");
                    ctClassObj.setSuperclass(nvMultiDexApplication);
                } else {
                    instrumentApplicationClass(pool, ctClassObj.getSuperclass().getName());
                }
            }
        }
    }

    @Override
    public void transform(TransformInvocation transformInvocation) throws TransformException, InterruptedException, IOException {
        System.out.println("transform methos called here");

        instrumentProfileUtil = new InstrumentProfileUtil();

        applyTransform = isEnable(transformInvocation);

        // Cleared before any class is transformed, so ids restart at 0 each run and each new id
        // equals the map size at insertion.
        NvMetaDataRequest.hashMap.clear();

        if(applyTransform) {
            uuidNotAdded = true;
            // A new UUID per enabled run, so NvApplication receives this run's value.
            randomUUIDString = UUID.randomUUID().toString();

            instrumentProfileUtil.load(extension.profilesConfig);
            System.out.println("NvPlugin - Instrumentation profiles loaded");
        }

        // The transform is not incremental: earlier outputs are wiped and every input below is
        // rewritten or copied again.
        transformInvocation.getOutputProvider().deleteAll();
        commonClassPool = getClassPool(transformInvocation);

        // Without a pool no class can be loaded, so instrumentation is turned off.
        if (commonClassPool == null) {
            applyTransform = false;
        }

        if (commonClassPool != null) {
            try {
                // Must run before the inputs are processed, because it only edits CtClass objects
                // in the shared pool and the edit reaches the output when that class is written.
                // Failures are ignored and the hierarchy is left as is.
                instrumentApplicationClass(commonClassPool, InstrumentProfileUtil.getApplicationClassName());
            } catch (Exception e) {
            }
        }

        // Inputs are visited in the same order getClassPool added them.
        transformInvocation.getReferencedInputs().forEach(transformInput -> {
            transformInput.getJarInputs().forEach(jarInput -> transformJarInput(transformInvocation, jarInput));
            transformInput.getDirectoryInputs().forEach(dirInput -> transformDirInput(transformInvocation, dirInput));
        });
    }

    void transformJarInput(TransformInvocation transformInvocation, JarInput jarInput) {

        // The plugin's own jar is skipped outright; nothing is written for it, not even a copy.
        if (jarInput.getName().contains("NVPlugin.jar")) {
            System.out.println("skipping jar - " + jarInput.getName());
            return;
        }

        // Both locations are requested; rewritten classes go to the directory form and unchanged
        // copies go to the jar form.
        File outputJar = transformInvocation.getOutputProvider().getContentLocation(jarInput.getName(), jarInput.getContentTypes(), jarInput.getScopes(), Format.JAR);
        File outputDirForJar = transformInvocation.getOutputProvider().getContentLocation(jarInput.getName(), jarInput.getContentTypes(), jarInput.getScopes(), Format.DIRECTORY);
        File jarFile = jarInput.getFile();

        try {
            boolean isRJar = jarFile.getName().equals("R.jar");

            // Rewrite every jar except R.jar when instrumenting, and always rewrite the jar
            // holding the Application class. Example: applyTransform false and
            // customAppClassJarOrDirInput "classes.jar" means only classes.jar is rewritten and
            // the rest are copied.
            if ((!isRJar && applyTransform) || (jarFile.getName().equals(customAppClassJarOrDirInput))) {
                transformJarClasses(jarFile, commonClassPool, outputDirForJar);
            } else {
                if (isRJar)
                    System.out.println("Skipping R.jar - " + jarFile.getAbsolutePath());
                try {
                    FileUtils.copyFile(jarInput.getFile(), outputJar);
                } catch (Exception e) {
                    System.err.println("Failed to copy referenced jar " + jarInput.getFile().getName() + " to outputJar - " + outputJar.getName());
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void transformDirInput(TransformInvocation transformInvocation, DirectoryInput dirInput) {
        try {
            File outputDir = transformInvocation.getOutputProvider().getContentLocation(dirInput.getName(), dirInput.getContentTypes(), dirInput.getScopes(), Format.DIRECTORY);

            // Same rule as for jars without the R.jar exclusion: copy when disabled unless this
            // directory is the one holding the Application class.
            if (!applyTransform && !(dirInput.getFile().getName().equals(customAppClassJarOrDirInput))) {
                try {
                    FileUtils.copyDirectory(dirInput.getFile(), outputDir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                transformInput(dirInput, outputDir, commonClassPool);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes every .class entry of the jar, instrumented or not, as loose class files under
     * outputDirForJar; entries that are not .class files are not carried over.
     */
    private void transformJarClasses(File jarFile, ClassPool pool, File outputDirForJar) throws IOException, NotFoundException, CannotCompileException {
        System.out.println("transformInput1 for jar - " + jarFile.getName());
        JarFile jarFileObj = new JarFile(jarFile);
        Enumeration<JarEntry> entries = jarFileObj.entries();

        while (entries.hasMoreElements()) {
            JarEntry entry = entries.nextElement();
            String name = entry.getName();

            if (name.endsWith(".class")) {
                // Turns an entry path into a class name, e.g. com/a/B$C.class becomes com.a.B$C.
                String classname = name.replace("/", ".").replace("\\", ".").replace(".class", "");
                CtClass clazz = pool.get(classname);

                // NvApplication gets the static UUID field only when it arrives through a jar, and
                // only once per run.
                if (classname.equals("com.dorrerio.nvcap.app.NvApplication") && uuidNotAdded) {
                    uuidNotAdded = false;
                    System.out.println("Adding UUID in NvApplication");
                    NvMetaDataRequest.addUUID(randomUUIDString, clazz);
                }
                boolean instrEnable = instrumentProfileUtil.isInstrEnableFQC(classname);

                // A class qualifies through @NVTrace, a profile entry for its name, or by being
                // NvAction; transformClass then picks the methods.
                if (clazz.hasAnnotation("com.dorrerio.nvcap.annotation.NVTrace") || instrEnable || classname.equals("com.nvcap.api.rum.NvAction")
                ){
                   transformClass(clazz, classname);
                }
                // Every class is written so the output keeps the full jar contents, including
                // classes changed only by instrumentApplicationClass.
                clazz.writeFile(outputDirForJar.getAbsolutePath());
            }
        }

        jarFileObj.close();
        System.out.println("closing jar file - " + jarFile.getName());
    }

    /**
     * Same per-class flow as transformJarClasses for .class files found recursively, without the
     * UUID step or the NvAction rule; files that are not .class files are not written to
     * outputDir.
     */
    private void transformInput(DirectoryInput inputDirectory, File outputDir, ClassPool pool) throws CannotCompileException, IOException, NotFoundException {

        System.out.println("transformInput called");
        File inputDir = inputDirectory.getFile();
        Iterator<File> iterator = FileUtils.iterateFiles(inputDir, null, true);

        while (iterator.hasNext()) {
            File classFile = iterator.next();
            if (classFile.getName().endsWith(".class")) {
                // The class name comes from the path relative to the input root, e.g.
                // root/com/a/B.class gives com.a.B.
                String classname = inputDir.toURI().relativize(classFile.toURI()).getPath();
                classname = classname.replace("/", ".").replace("\\", ".").replace(".class", "");
                CtClass clazz = pool.get(classname);

                /*method is also annotated check added in transformClass function*/
                if (clazz.hasAnnotation("com.dorrerio.nvcap.annotation.NVTrace") || instrumentProfileUtil.isInstrEnableFQC(classname))
                    transformClass(clazz, classname);
                clazz.writeFile(outputDir.getAbsolutePath());
            }
        }
    }

    private void transformClass(CtClass clazz, String className) throws NotFoundException, IOException, CannotCompileException {
        if (!clazz.isInterface() && !clazz.isAnnotation()) {
            CtMethod[] methods = clazz.getDeclaredMethods();
            System.out.println("Transforming class - " + className);
            int methodId = 0;
            for (CtMethod method : methods) {
                if (!method.isEmpty() && (method.hasAnnotation("com.dorrerio.nvcap.annotation.NVTrace") || instrumentProfileUtil.isInstrEnableFQC(className, method.getName()) || method.getName().equals("startTransaction") || method.getName().equals("endTransaction"))
                ) {
                    System.out.println("Transforming method - " + method.getName());
                    // methods are keyed by fully qualified name; an existing key reuses its id
                    String fqmName = clazz.getName() + "." + method.getName();
                    if (!NvMetaDataRequest.hashMap.containsKey(fqmName)) {
                        methodId = NvMetaDataRequest.hashMap.size();
                        NvMetaDataRequest.hashMap.put(clazz.getName() + "." + method.getName(), methodId);
                    } else {
                        methodId = NvMetaDataRequest.hashMap.get(fqmName);
                    }
                    try {
                        // insertAfter without asFinally runs only on normal return, so a thrown
                        // exception skips methodEndApi; if insertBefore succeeds and insertAfter
                        // fails, the start call stays without an end call.
                        method.insertBefore("com.nvcap.api.rum.NvCap.methodStartApi(" + methodId + ");");
                        method.insertAfter("com.nvcap.api.rum.NvCap.methodEndApi(" + methodId + ");");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public Set<QualifiedContent.ContentType> getInputTypes() {
        Set<QualifiedContent.ContentType> types = new HashSet<>();
        // Only compiled classes pass through this transform; resources are not seen.
        types.add(QualifiedContent.DefaultContentType.CLASSES);
        return types;
    }

    @Override
    public Set<? super QualifiedContent.Scope> getScopes() {
        Set<QualifiedContent.Scope> scopes = new HashSet<>();
        // Only PROJECT is consumed; the other scopes arrive as referenced inputs.
        scopes.add(QualifiedContent.Scope.PROJECT);
        return scopes;
    }

    @Override
    public boolean isIncremental() {
        return false;
    }
}
