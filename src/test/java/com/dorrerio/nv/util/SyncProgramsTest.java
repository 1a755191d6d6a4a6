/*
 * Starts a loopback SFTP host once for the class through a shell script and builds the jars the
 * programs' second JVM expects. It also seeds a source tree with fixed file times. Each test runs
 * one program in a child JVM through Mains, then polls the summary log until its marker appears.
 * It checks the copied files, the summary counts and the resource version file. dest, the source
 * tree and the logs folder carry over between tests.
 */
package com.dorrerio.nv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.spi.ToolProvider;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dorrerio.nv.support.Mains;
import com.dorrerio.nv.support.NVServer;

/**
 * NVSyncUtility and FTPSyncronization against Debian's sshd on a loopback port, started by
 * src/test/sh/sftp-host.sh (skipped where it can't run: it needs root and openssh-server).
 */
public class SyncProgramsTest
{
  static final String USER = "nvsync", PASSWORD = "Sync-9pw";
  /**
   * SRC is an absolute path under the sync user's home; HOST is the folder given to the script's
   * start and stop.
   */
  static final Path HOST = Paths.get("target/sftp-host").toAbsolutePath(), SRC = Paths.get("/home/" + USER + "/src");
  /**
   * Set before the script starts, so stop runs the script's stop even after a skipped start.
   */
  static int port;
  static Path logs, dest;

  static int script(String... args) throws Exception
  {
    String[] command = new String[args.length + 2];
    command[0] = "bash";
    command[1] = "src/test/sh/sftp-host.sh";
    System.arraycopy(args, 0, command, 2, args.length);
    // Runs the script with bash, its output going to the test's console, and returns the exit
    // code.
    return new ProcessBuilder(command).inheritIO().start().waitFor();
  }

  @BeforeClass
  public static void sftpHostAndJars() throws Exception
  {
    // Binding and closing a socket on port 0 picks a free port for sshd.
    try(ServerSocket free = new ServerSocket(0))
    {
      port = free.getLocalPort();
    }
    // A non-zero exit skips every test in the class instead of failing it.
    Assume.assumeTrue("sshd can't run here", script("start", HOST.toString(), "" + port, USER, PASSWORD) == 0);
    // the second JVM's class path (README): the built util classes and the jsch and getopt jars under these names
    Path work = NVServer.workDir(), lib = work.resolve("webapps/netvision/WEB-INF/lib");
    Files.createDirectories(lib);
    Files.createDirectories(work.resolve("webapps/netstorm/WEB-INF/lib"));
    // jar cf packs only the util package from target/classes, so the main classes must be compiled
    // first.
    ToolProvider.findFirst("jar").get().run(System.out, System.err, "cf", lib.resolve("nvUtil.jar").toString(), "-C", "target/classes", "com/dorrerio/nv/util");
    // Copies the jars that the library classes were loaded from, under the file names the second
    // JVM's class path uses.
    Files.copy(jarOf(com.jcraft.jsch.JSch.class), lib.resolve("jsch-0.1.53.jar"), StandardCopyOption.REPLACE_EXISTING);
    Files.copy(jarOf(gnu.getopt.Getopt.class), work.resolve("webapps/netstorm/WEB-INF/lib/java-getopt-1.0.9.jar"), StandardCopyOption.REPLACE_EXISTING);
    logs = work.resolve("webapps/netvision/logs");
    dest = Paths.get("target/sync-dest").toAbsolutePath();
    // dest and the source tree are emptied so the first sync adds exactly three files.
    delete(dest);
    delete(SRC);
    write("a.txt", "one", 1900000000);
    write("sub/b.txt", "two", 1900000000);
    // A file in a dot-folder is included, so mirroring covers hidden entries too.
    write(".conf/c.txt", "three", 1900000000);
  }

  @AfterClass
  public static void stop() throws Exception
  {
    if(port > 0)
      script("stop", HOST.toString(), "" + port);
  }

  static Path jarOf(Class<?> c) throws Exception
  {
    // The code source location is the jar or folder the class was loaded from.
    return Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI());
  }

  static void write(String name, String text, long mtime) throws Exception
  {
    Path file = SRC.resolve(name);
    Files.createDirectories(file.getParent());
    Files.writeString(file, text);
    // mtime is in seconds. For example, 1900000000 becomes 1900000000000 ms, the value the first
    // test reads back from dest.
    Files.setLastModifiedTime(file, FileTime.fromMillis(mtime * 1000));
  }

  static void delete(Path dir) throws Exception
  {
    if(Files.exists(dir))
      try(Stream<Path> all = Files.walk(dir))
      {
        // Reverse order visits children before their parents, so each folder is already empty when
        // it is deleted; File.delete only returns false on failure.
        all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
      }
  }

  /** Runs the program and waits for its second JVM's summary. */
  static String sync(String mainClass, String... args) throws Exception
  {
    // Deleting the old summary means the wait below can only see this run's file.
    Files.deleteIfExists(logs.resolve("rsync_summary.log"));
    String out = Mains.run(null, mainClass, args);
    // Polls every 500 ms for at most 240 tries, about two minutes, until the summary exists and
    // contains " *****". If it never appears, readString below throws.
    for(int i = 0; i < 240 && !(Files.exists(logs.resolve("rsync_summary.log"))
        && Files.readString(logs.resolve("rsync_summary.log")).contains(" *****")); i++)
      Thread.sleep(500);
    // The program's own output comes first and the summary second, so assertions search both.
    return out + Files.readString(logs.resolve("rsync_summary.log"));
  }

  static int version() throws Exception
  {
    Path file = NVServer.workDir().resolve("hpd/rum/.pdResourceVersion");
    // A missing version file counts as version 1.
    return Files.exists(file) ? Integer.parseInt(Files.readString(file).trim()) : 1;
  }

  @Test
  public void mirrorsTheRemoteFolderAndKeepsTheOldCopyOfAChangedFile() throws Exception
  {
    // Starts without version.txt, the state in which the version is expected to rise after the
    // sync.
    Files.deleteIfExists(logs.resolve("version.txt"));
    // -o carries the port apart from -h here, whereas FTPSyncronization below takes host:port in
    // -h.
    String[] args = {"-h", "127.0.0.1", "-o", "" + port, "-u", USER, "-p", PASSWORD, "-s", SRC.toString(), "-d", dest.toString(), "-l", "1"};
    String summary = sync("com.dorrerio.nv.util.NVSyncUtility", args);
    assertTrue(summary, summary.contains("Number of Resource Added: 3"));
    assertEquals("one two three", Files.readString(dest.resolve("a.txt")) + " " + Files.readString(dest.resolve("sub/b.txt")) + " "
        + Files.readString(dest.resolve(".conf/c.txt")));
    // The copy keeps the source's time: 1900000000 seconds reads back as 1900000000000 ms.
    assertEquals(1900000000000L, Files.getLastModifiedTime(dest.resolve("a.txt")).toMillis());

    // Read before the change because the kept copy is named after it.
    int before = version();
    // The new time is 3600 seconds after the first one, and the text differs too.
    write("a.txt", "one, changed", 1900003600);
    summary = sync("com.dorrerio.nv.util.NVSyncUtility", args);
    // The two counts must appear on consecutive lines: nothing added and one file modified.
    assertTrue(summary, summary.contains("Number of Resource Added: 0\n Number of Resource Modified: 1"));
    assertEquals("one, changed", Files.readString(dest.resolve("a.txt")));
    // The replaced content is kept as a.txt.<version before the sync>, for example a.txt.1 when no
    // version file existed.
    assertEquals("one", Files.readString(dest.resolve("a.txt." + before)));
    // the last module done: the resource version goes up, version.txt and the backup list go
    assertEquals(before + 1, version());
    assertFalse(Files.exists(logs.resolve("version.txt")) || Files.exists(logs.resolve("Temp.txt")));
  }

  @Test
  public void aWrongPasswordCopiesNothingAndLeavesTheVersion() throws Exception
  {
    // version.txt holding 1 is present for this run, and the version is expected to stay
    // unchanged.
    Files.writeString(logs.resolve("version.txt"), "1\n");
    int before = version();
    // Host and port go together in -h, and the wrong password makes the sign-in fail.
    String out = sync("com.dorrerio.nv.util.FTPSyncronization", "-h", "127.0.0.1:" + port, "-u", USER, "-p", "wrong", "-s", SRC.toString(),
        "-d", dest.resolve("other").toString(), "-l", "1");
    assertTrue(out, out.contains("Number of Resource : 0"));
    // The failure reason is read from nv_error.log, not from the program's output.
    assertTrue(Files.readString(logs.resolve("nv_error.log")).contains("Auth fail"));
    // The other subfolder is new to this test, so its absence shows nothing was created.
    assertFalse(Files.exists(dest.resolve("other")));
    assertEquals(before, version());
  }
}
