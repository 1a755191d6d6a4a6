/*
 * Starts a class's main in a child JVM. The child gets the same class path, and the test work
 * folder is passed both as environment variables and as system properties. Everything the child
 * printed is read back from a temporary file and returned.
 */
package com.dorrerio.nv.support;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a class's main in a JVM of its own, as the README starts the command-line programs: the
 * build's class path, NS_WDIR and HPD_ROOT of the test work folder as environment variables and
 * as -D, and the com.sun.rowset export.
 */
public final class Mains
{
  /** Runs mainClass with args in folder dir (null: the project folder); stdout and stderr together. */
  public static String run(Path dir, String mainClass, String... args) throws Exception
  {
    String wdir = NVServer.workDir().toString();
    // Under surefire the test class path is in surefire.test.class.path; otherwise the running
    // JVM's own class path is used.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    List<String> command = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "--add-exports", "java.sql.rowset/com.sun.rowset=ALL-UNNAMED", "-DNS_WDIR=" + wdir, "-DHPD_ROOT=" + wdir + "/hpd",
        "-cp", classPath, mainClass));
    command.addAll(Arrays.asList(args));
    // stderr is merged into stdout, so the returned text holds both streams in the order they were
    // written.
    ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
    pb.environment().put("NS_WDIR", wdir);
    pb.environment().put("HPD_ROOT", wdir + "/hpd");
    if(dir != null)
      pb.directory(dir.toFile());
    // Output goes to a file rather than a pipe, so the child never blocks on a full pipe while the
    // parent waits.
    File out = File.createTempFile("main", ".out");
    Process p = pb.redirectOutput(out).start();
    // Waits at most 120 seconds and then kills the child; the file is still read and returned
    // either way.
    if(!p.waitFor(120, TimeUnit.SECONDS))
      p.destroyForcibly();
    String text = new String(java.nio.file.Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
    out.delete();
    return text;
  }
}
