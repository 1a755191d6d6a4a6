/*
 * An instance keeps the exit value of its latest call, which getExitValue reads after
 * getResultByCommand returns; it is -1 when starting or waiting failed. The output is read to its
 * end before waitFor, so a command with much output cannot fill the pipe and stall. Mode only
 * appears in the log, user is only logged and the password is never used.
 */
package com.dorrerio.nv.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * Runs a command line through bash and returns its output lines (standard output and error
 * together). Commands named without a path are also looked up in $HPD_ROOT/bin, where the
 * collector's tools stand. The user and password name the account the command is meant for; the
 * command runs as the account of this process. Mode 1 and 2 both wait for the command to end.
 */
public class CmdExec
{
  private static String className = "CmdExec";
  private int exitValue = -1;

  public Vector<String> getResultByCommand(String cmd, String args, int mode, String user, String pwd)
  {
    Vector<String> out = new Vector<String>();
    // The whole line goes to bash -c, so shell syntax in cmd or args (pipes, quotes, globs,
    // variables) is interpreted; a null args leaves a trailing space.
    String commandLine = cmd + " " + (args == null ? "" : args);
    Log.debugLog(className, "getResultByCommand", "", "", "mode " + mode + ", user " + user + ", command - " + commandLine);
    try
    {
      ProcessBuilder pb = new ProcessBuilder("bash", "-c", commandLine);
      // Error output is merged into the same stream, so lines from both keep their relative order.
      pb.redirectErrorStream(true);
      // Appended after the existing PATH, so a command found there wins over one of the same name
      // in $HPD_ROOT/bin.
      pb.environment().put("PATH", pb.environment().get("PATH") + File.pathSeparator + Config.getHPDRootPath() + "/bin");
      Process process = pb.start();
      try(BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream())))
      {
        String line;
        while((line = in.readLine()) != null)
          out.add(line);
      }
      // Reached only after the output ends, so it waits for the command to exit.
      exitValue = process.waitFor();
    }
    catch(Exception e)
    {
      exitValue = -1;
      Log.stackTraceLog(className, "getResultByCommand", "", "", "Exception - ", e);
    }
    return out;
  }

  public int getExitValue()
  {
    return exitValue;
  }
}
