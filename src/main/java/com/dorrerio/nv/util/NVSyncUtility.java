/*
 * Runs one file-synchronization pass and keeps the version bookkeeping around it. main parses
 * command-line options into instance fields and makes sure version.txt exists, seeding it with a
 * module name or the -l value. It then reads that file: with no "ERROR" text it launches a
 * separate JVM running either the sync client or FTPSyncronization, and otherwise it deletes the
 * module or length entry through NVVersionHandler. createVersion backs up an existing file as
 * fileName.N, with N read from .pdResourceVersion, and lists each backup path in Temp.txt so
 * recoverFile can copy them back. The static counters and buffers are shared by all instances
 * until printRsyncLogs reports and resets them.
 */
package com.dorrerio.nv.util;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NVSyncUtility {

	/**
	 * Tag passed as the first argument of every log call in this class.
	 */
	static String classname = "NVSyncUtility";
	/**
	 * Holds the last value read from .pdResourceVersion; the initial 1 is what gets written when
	 * that file does not exist yet.
	 */
	public static int maxVersion = 1;
	public static int addednum = 0;
	public static int changednum = 0;
	public static int resources = 0;
	/**
	 * Counts names given to createVersion that did not exist on disk; reset to zero by
	 * printRsyncLogs.
	 */
	public static int addfile = 0;
	/**
	 * Set once any backup has been made; nothing in this class clears it.
	 */
	public static boolean filechanged = false;
	public static StringBuffer addedFileBuffer = new StringBuffer();
	public static StringBuffer changedFileBuffer = new StringBuffer();
	/**
	 * Summary text built by printLogs and printRsyncLogs; only printRsyncLogs clears it, and only
	 * in push mode.
	 */
	private static StringBuffer summaryBuffer = new StringBuffer();

	/**
	 * Fields from protocol to len are filled by parseOption from the command line and read by
	 * executeCommand and readWriteFile.
	 */
	public int matchnum = 0;
	public String mode = "";
	private String protocol = "";
	private String host = "";
	private String user = "";
	private String port = "";
	private String password = "";
	private String srcpath = "";
	private String destpath = "";
	public String basepath = "";
	private String  len  = "";
	
	/**
	 * A missing file is only counted and listed. An existing one is copied to fileName.N, where N
	 * is the current version (a.js at version 3 becomes a.js.3), and that backup path is appended
	 * to Temp.txt for recoverFile.
	 */
	public void createVersion(String fileName) {
		try {
			File f1 = new File(fileName);
			// if file not exist then write this file into side file.
			if ((!f1.exists())) {
				addfile++;
				addedFileBuffer.append("\n" + f1.toString());
			} else {
				File f2 = new File(fileName);
				// Re-reads the version file so the backup suffix matches what is on disk now, not
				// a stale static value.
				maxVersion = returnMaxVersion();
				File backupFile = new File(fileName + "." + maxVersion);
				this.copy(f2, backupFile);
				changednum += 1;
				changedFileBuffer.append("\n" + backupFile.toString());
			
				if (changednum > 0) {
					String path =  Config.getWorkEnvPath() + "/webapps/netvision/logs/Temp.txt";
					File temp = new File(path);
					Log.rsyncLog(classname, "tempfilecreated---", "", "", path);
					if (!temp.exists()) {
						temp.createNewFile();

					}

					// temporary file updated with fileName 
					try (FileWriter fwriter = new FileWriter(temp, true)) {

						fwriter.write(backupFile.toString() + "\n");
						fwriter.flush();
					}

				}
				filechanged = true;
			}
		} catch (Exception e) {
			Log.rsyncLog(classname, "createVersion", "", "", "Exception" + e);
		}
	}
	
	/**
	 * Creates the version file holding the current maxVersion if it is missing, then parses every
	 * line, so the last readable line wins. A parse failure is caught and leaves maxVersion at its
	 * previous value.
	 */
	public int returnMaxVersion() {
             BufferedReader bufread = null;
		try {
			 String path =Config.getHPDRootEnvPath() + "/rum/.pdResourceVersion";
			 File f = new File(path);
			 
			 if (!f.exists()) {
				 f.createNewFile();
				 FileWriter fwrite = new FileWriter(path);
	                BufferedWriter bwriter = new BufferedWriter(fwrite);
	                bwriter.write(String.valueOf(maxVersion));
	                   
	                bwriter.close();
			 }
			 if(Log.getDebugLevel()>=1)
              Log.rsyncLog(classname, "returnVersion", "","", path);
             bufread = new BufferedReader(new FileReader(path));
                String line;
				while ((line = bufread.readLine()) != null) {
					String strval = "";
					// Splits on single spaces and joins the non-blank pieces, so " 4 " becomes "4"
					// and "1 2" becomes "12".
					for (int i = 0; i < line.split(" ").length; i++) {
						strval = strval
								+ ((!"".equals(line.split(" ")[i].trim())) ? line.split(" ")[i]
										: "");
					}
					 // A blank line gives "", which throws NumberFormatException, ends the loop
					 // and keeps the earlier value.
					 maxVersion = Integer.parseInt(strval);
				}

			 
		} catch (Exception e) {
			if(Log.getDebugLevel()>=1)
			Log.rsyncLog(classname, "returnMaxVersion", "", "", "Exception" + e);
		} finally {
			try {
				 if (bufread != null)
			          bufread.close();	
			} catch (Exception e) {
				   Log.rsyncLog(classname, "returnMaxVersion", "", "", "Exception" + e);
			} 
		}
		
		if(Log.getDebugLevel()>=1)
		Log.rsyncLog(classname, "returnVersion", "", "", String.valueOf(maxVersion));
		return maxVersion;
		
	}
	/**
	 * Overwrites dst with src in 1024-byte chunks; both streams are closed even if a read or write
	 * throws.
	 */
	private void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src)) {
			try (OutputStream out = new FileOutputStream(dst)) {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			}
		}
	}	
	
	/**
	 * Appends a "modified : true" line to version.txt, creating the file first if needed.
	 */
	public void createTempFile() {
		Log.rsyncLog(classname, "createTempFile" , "", "", "method Called");
		try {			
			String path = Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
			File tmpf = new File(path);
			if (!tmpf.exists()) {
				tmpf.createNewFile();
			}
		
			try (FileWriter fwriter = new FileWriter(tmpf, true)) 
            {    
				Log.rsyncLog(classname, "createTempFile" , "", "", "before write");
				fwriter.write("\nmodified : true");
				Log.rsyncLog(classname, "createTempFile" , "", "", "after write");
				fwriter.flush();
			}
		} catch (Exception e) {
			if(Log.getDebugLevel()>=1)
				Log.rsyncLog(classname, "createTempFile" , "", "", "Exception" + e);
		} 
	}
	
	/**
	 * Appends an "ERROR:" line to version.txt; main looks for this text and skips launching the
	 * sync command.
	 */
	public void readErrorFile() {

		try {
			String path = Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
			File tmpf = new File(path);
			if (!tmpf.exists()) {
				tmpf.createNewFile();
			}
			try (FileWriter fwriter = new FileWriter(tmpf, true)) {
				fwriter.write("\nERROR:");
				fwriter.flush();
			}
		} catch (Exception e) {
			Log.rsyncLog(classname, "readErrorFile", "", "", "Exception" + e);
		}

	}
	
	/**
	 * Undoes createVersion by taking each path in Temp.txt as a backup, copying it over the
	 * original and deleting it. Temp.txt is deleted only after every line is handled, so an
	 * exception midway leaves it in place.
	 */
	public void recoverFile() {

		Log.rsyncLog(classname,"recoverFile---", "","", "method called");
		
		String tempFileName = Config.getWorkEnvPath() +"/webapps/netvision/logs/Temp.txt";	
		String versionfile = Config.getWorkEnvPath() +"/webapps/netvision/logs/version.txt";
		File tempFile = new File(tempFileName);
		File name = new File(versionfile);
		String line = "";
		String nextline = "";
		String lineseperator = "";
		try {
		if (tempFile.exists()) {
			try (FileReader fread = new FileReader(tempFileName);
				BufferedReader bufread = new BufferedReader(fread)) {
				while ((line = bufread.readLine()) != null)
				{
				    File backupFile = new File(line); 
				    // The original name is the backup name minus its last dot suffix: /d/a.js.3
				    // gives /d/a.js. A name with no dot gives -1, which makes substring throw and
				    // stops the loop.
				    int index = backupFile.getName().lastIndexOf(".");
				    //using copying and deleting change file.
				    String filename = backupFile.getParent() + "/" + (backupFile.getName().substring(0, index));			    
					File originalFile = new File(filename);				
					copy(backupFile, originalFile);
                    backupFile.delete();
				}
				tempFile.delete();
			}
			}
		} catch(Exception e) {
                Log.stackTraceLog(classname, "recoverFile", "", "", "Exception - ", e);
        }
	}

	/**
	 * All eight options take a required argument (the colon after each letter). A repeated option
	 * overwrites the earlier value, and the duplicate is only logged.
	 */
	private void parseOption(String[] args)
    {
        int opt;
        boolean mSet = false;
        boolean hSet = false;
        boolean pSet = false;
        boolean uSet = false;
        boolean sSet = false;
        boolean dSet = false;
        boolean oSet = false;
        boolean lSet = false;

        try
        {
            Getopt g = new Getopt("NVSyncUtility", args, "m:h:p:u:s:d:o:l:");
            while ((opt = g.getopt()) != -1)
            {
                switch (opt)
                {
                    case 'm':
                        // "sync" selects the sync client in executeCommand and the module name in
                        // readWriteFile; any other value selects the FTP path.
                        protocol = getAndCheckOptArg(mSet, opt, g);
                        mSet = true;
                        break;
                    case 'h':
                        host = getAndCheckOptArg(hSet, opt, g);
                        hSet = true;
                        break;
                    case 'p':
                        password = getAndCheckOptArg(pSet, opt, g);
                        pSet = true;
                        break;
                    case 'u':
                    	user = getAndCheckOptArg(uSet, opt, g);
                        uSet = true;
                        break;
                    case 's':
                    	srcpath = getAndCheckOptArg(sSet, opt, g);
                        sSet = true;
                        break;
                    case 'd':
                    	destpath= getAndCheckOptArg(dSet, opt, g);
                        dSet = true;
                        break;
                    case 'o':
                    	port = getAndCheckOptArg(oSet, opt, g);
                        oSet = true;
                        break;
                    case 'l':
                        len = getAndCheckOptArg(lSet, opt, g);
                        lSet = true;
                        break;
                    // Getopt returns '?' for an unknown option or a missing argument; parsing
                    // continues after the log.
                    case '?':
                    	 Log.rsyncLog(classname, "", "", "","Enter valid options");
                        break; 
                    default:
                    	 Log.rsyncLog(classname, "", "", "","Default");
                }
            }
        }
        catch(Exception e)
        {
             Log.stackTraceLog(classname, "", "", "", "Exception - ", e);
        }
    }
	
	/**
	 * Builds a single string for the log and a separate argument array for exec, so paths and
	 * values are passed as whole arguments without shell splitting.
	 */
	private void executeCommand() {
		String command = "";
		String[] cmdArray;
		 Log.rsyncLog(classname, "", "executeCommand", "", "method called and protocol- "+ protocol);
		 
		  	if(protocol.equals("sync")){
		 command = "java -cp "+ Config.getWorkEnvPath() +"/webapps/netvision/WEB-INF/lib/nvUtil.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/json_simple-1.1.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/nvYajsync.jar:. com.github.perlundq.yajsync.ui.YajSyncClient -t -r --password-file="+Config.getWorkEnvPath() +"/webapps/sys/syncConfig.js --port="+port+" "+ user + "@" + host + "::" +srcpath + "/ " +destpath;
		 // The remote source is given as user@host::srcpath/ and the password comes from the file
		 // named by --password-file, so the password field is not used in this branch.
		 cmdArray = new String[] { "java", "-cp",
				 Config.getWorkEnvPath() +"/webapps/netvision/WEB-INF/lib/nvUtil.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/json_simple-1.1.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/nvYajsync.jar:.",
				 "com.github.perlundq.yajsync.ui.YajSyncClient", "-t", "-r",
				 "--password-file="+Config.getWorkEnvPath() +"/webapps/sys/syncConfig.js",
				 "--port="+port,
				 user + "@" + host + "::" +srcpath + "/",
				 String.valueOf(destpath) };
	   	      Log.rsyncLog(classname, "", "executeCommand", "", "rsync command executed- "+ command);
		  } else {
			  command = "java -cp "+Config.getWorkEnvPath() +"/webapps/netvision/WEB-INF/lib/jsch-0.1.53.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/nvUtil.jar:"+Config.getWorkEnvPath()+"/webapps/netstorm/WEB-INF/lib/java-getopt-1.0.9.jar:. com.dorrerio.nv.util.FTPSyncronization -h "+host+":"+port+" -u "+user+" -p "+password+" -s "+srcpath+" -d "+destpath+" -l "+len;
			  // Host and port are joined into one -h value such as example:21; the other fields
			  // are passed through unchanged.
			  cmdArray = new String[] { "java", "-cp",
					  Config.getWorkEnvPath() +"/webapps/netvision/WEB-INF/lib/jsch-0.1.53.jar:"+Config.getWorkEnvPath()+"/webapps/netvision/WEB-INF/lib/nvUtil.jar:"+Config.getWorkEnvPath()+"/webapps/netstorm/WEB-INF/lib/java-getopt-1.0.9.jar:.",
					  "com.dorrerio.nv.util.FTPSyncronization",
					  "-h", host+":"+port,
					  "-u", String.valueOf(user),
					  "-p", String.valueOf(password),
					  "-s", String.valueOf(srcpath),
					  "-d", String.valueOf(destpath),
					  "-l", String.valueOf(len) };
			  // the password is masked in the log
		 	      Log.rsyncLog(classname, "", "executeCommand", "", "FTP command executed- "+ command.replace(" -p "+password+" ", " -p ***** "));			  
		  }
		  try {
             // exec starts the child process and returns at once; this method neither waits for it
             // nor reads its output.
             Runtime.getRuntime().exec(cmdArray);

		  } catch(Exception e) {
			
		  }
	}
	
	//reads the sync mode (push or pull) from syncConfig.js.
	public String detailPathInfo() {
		 // Parses syncConfig.js as a JSON object and stores its "mode" value. On any exception
		 // mode keeps its previous value, which is "" on a new instance.
		 Log.rsyncLog(classname, "detailPathInfo","", "", "method called");
		String field = "";
		try {
			String path = Config.getWorkEnvPath() + "/webapps/sys/syncConfig.js";
			JSONParser parser = new JSONParser();

			JSONObject obj = (JSONObject) parser.parse(new FileReader(path));
			mode = (String) obj.get("mode");
		} catch (Exception e) {

		}
		return mode;
	}
	/**
     * Method to get and check arguments. Duplicate options and invalid arguments are only logged.
     */
    private String getAndCheckOptArg(boolean isSet, int opt, Getopt g)
    {
        // isSet is true when the same option letter appeared earlier in args.
        if(isSet)
            Log.rsyncLog(classname, "getAndCheckOptArg","", "", "Duplicate " + opt + " option.");

        String str = g.getOptarg();

        // A value starting with "-" usually means the next option was consumed as this one's
        // argument; it is still returned as is.
        if(str == null || str.startsWith("-"))
           Log.rsyncLog(classname, "getAndCheckOptArg","", "", "Invalid option argument- " + str + ", for option " + opt);

        return str;
    }
	//if file is empty(first time) then version.txt will be created and write the module name or lenght 
	//if file is exist then nothing is written.
	public void readWriteFile() {
		Log.rsyncLog(classname,"", "readWriteFile", "", "method called");
		maxVersion= returnMaxVersion();	// calling method , return the max value of(.pdResourceversion).Version value
		FileOutputStream fout = null;

		try {
			String path =Config.getWorkEnvPath()+ "/webapps/netvision/logs/version.txt";
           
			File file =new File(path);
			Log.rsyncLog(classname, "readWriteFile","", "", NVVersionHandler.getModule());

			Log.rsyncLog(classname, "readWriteFile", "", "", "temp"+file.exists());
			if (!file.exists()) 
			{  
           
				file.createNewFile();
				Log.rsyncLog(classname, "readWriteFile", "", "", "version file created");
				 File f1 = new File(path); 
                 // fout is closed by closing the PrintStream in the try-with-resources block.
                 fout = new FileOutputStream(f1);

				try (PrintStream outstrm = new PrintStream(fout)) {
				    if(protocol.equals("sync")) {
					 Log.rsyncLog("sync", "","", "", "");
					outstrm.println(NVVersionHandler.getModule());	
				     } else {
						Log.rsyncLog("ftp", "","", "", "");
						outstrm.println(len);	
					 }
				}

			} else {
				if(Log.getDebugLevel()>3)
				Log.rsyncLog(classname, "readWriteFile", "", "", "version file exist");
			}
		} catch (Exception e) {
			if(Log.getDebugLevel()>=1)
			Log.rsyncLog(classname, "readWriteFile", "", "", "Exception"+e);
		} 
	}
	/**
	 * Uses the counts passed in by the caller rather than the static counters, and appends to
	 * summaryBuffer without clearing it, so repeated calls log earlier summaries again.
	 */
	public void printLogs(int resource, int added, int modified,   String changedFile)
	{
		Log.rsyncLog(classname,"printLogs","","","method called");
		summaryBuffer.append("**** Synchronization Summary ****");
		summaryBuffer.append("\n Current Time: " + Log.getDateTime());
		// Reads the version file again instead of using the cached maxVersion.
		summaryBuffer.append("\n Current Version: " + returnMaxVersion());
		summaryBuffer.append("\n Number of Resource : " + resource);
		summaryBuffer.append("\n Number of Resource Added: " + added);	
		summaryBuffer.append("\n Number of Resource Modified: " +  modified);
		if(modified > 0)
			summaryBuffer.append("\n Modified files : " +  changedFileBuffer);
		summaryBuffer.append("\n *******************************");
		Log.rsyncSummaryLog(summaryBuffer.toString());
	}
	
	/**
	 * Reports the static counters. In push mode the buffer is cleared first; in other modes each
	 * summary is appended after earlier ones.
	 */
	public void printRsyncLogs(int resource) {
		Log.rsyncLog(classname, "printRsyncLogs","", "", "method called");
		
		maxVersion= returnMaxVersion();	
		mode = detailPathInfo();
		if (mode.equals("push")) 
				summaryBuffer.setLength(0);
	    
		Log.rsyncLog(classname,"readWriteFile","","", "maxVersion" + maxVersion);
		summaryBuffer.append("**** Synchronization Summary ****");
		summaryBuffer.append("\n Current Time: " + Log.getDateTime());
		summaryBuffer.append("\n Current Version: " + maxVersion);
		summaryBuffer.append("\n Number of Resource : " + resource);
		summaryBuffer.append("\n Number of Resource Added: " + addfile);
		summaryBuffer.append("\n Number of Resource Modified: " +  changednum);
		    Log.rsyncLog(classname, "printLogs","","", ""+changedFileBuffer);
		if(changednum > 0)
			summaryBuffer.append("\n Modified files : " +  changedFileBuffer.toString());
		summaryBuffer.append("\n *******************************");
		Log.rsyncSummaryLog(summaryBuffer.toString());
		// Resets the counters and the changed-file list so the next pass starts from zero.
		addfile=0;
		changednum=0;
		changedFileBuffer.setLength(0);
	}
	  
	/**
	 * parseOption must run before readWriteFile, because protocol and len decide what gets seeded
	 * into a new version.txt.
	 */
	public static void main(String[] args) {
		Log.rsyncLog(classname, "", "", "", "main method of NVSyncUtility");
		NVSyncUtility utility = new NVSyncUtility();
		utility.parseOption(args);
		utility.readWriteFile();
		String text = "";
		String path =Config.getWorkEnvPath() + "/webapps/netvision/logs/version.txt";
		File file = new File(path);
		try {
			if (file.exists()) {
				String inp = "";
				FileReader fread;
				fread = new FileReader(path);						
				BufferedReader bread = new BufferedReader(fread);
				try {
					// Lines are joined with no separator, so the check below matches "ERROR"
					// anywhere in the file.
					while ((inp = bread.readLine()) != null) {text = text + inp;}
					Log.rsyncLog(classname, "main method","", "","file contents: "+ text);
					if (!text.contains("ERROR")) {
						Log.rsyncLog(classname, "main method","", "","error" + text);
					    utility.executeCommand();
						} else {
							// With an error recorded no command is launched, and the pending entry
							// is removed instead: the module keyed by srcpath for sync, or the
							// length entry for FTP.
							if(utility.protocol.equals("sync")) {
								NVVersionHandler.deleteModule(utility.srcpath);
							} else {
								NVVersionHandler.deleteLen();
							 }
						}
				 }finally{
						if (bread != null)
							bread.close();

					}
			  } else {
				   // This branch runs only when version.txt is still missing, for example when
				   // readWriteFile could not create it.
				   utility.executeCommand();
			  }
		  }catch (Exception e) 
           {
              Log.rsyncLog(classname, "main method", "", "", "Exception" + e);
           }
	}
}
