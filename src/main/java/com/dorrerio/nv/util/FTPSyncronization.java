/*
 * Command-line tool that mirrors a remote SFTP directory tree into a local directory. main parses
 * the -h, -u, -p, -s, -d and -l options into instance fields, then handleConnectRecieve opens a
 * JSch session and sftp channel and hands them to handleSendReceive. That method walks the tree
 * recursively and calls downloadFiles per file, which compares modification times and asks the
 * shared static NVSyncUtility to version an existing local file before overwriting it. The
 * per-instance counters are passed to printLogs at the end of main.
 */
package com.dorrerio.nv.util;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.Properties;
import java.util.Vector;

public class FTPSyncronization
{
	private String sftpHost = "";
	private int sftpPort = 22;
	private String sftpUser = "syncuser";
	private String sftpPassword = "";
	private String sftpSourcePath = "";
	private String sftpDestinationPath = "";
	private int sftpModeLength = 0;

	private Session session = null;    
	private Channel channel = null;
	private ChannelSftp channelSftp = null;
	private static int maxVersion = 0;
	
	private String className = "FTPSyncronization";
	
	/**
	 * Static and shared by all instances; downloadFiles updates its addfile, filechanged and
	 * changedFileBuffer state.
	 */
	static NVSyncUtility nvSyncUtility = new NVSyncUtility();
	
	/**
	 * Totals for the final report: files seen, files newly created locally, and existing files
	 * overwritten.
	 */
	int resourseCnt=0;
	int addedFile=0;
	int modifiedFile=0;
	/**
	 * Its contents are passed to printLogs at the end of main.
	 */
	static StringBuffer changedFileBuffer = new StringBuffer();

	public FTPSyncronization(String host, int port, String user, String passwd, String src, String dest, int len) 
	{
		sftpHost = host;
		sftpPort = port;
		sftpUser = user;
		sftpPassword = passwd;
		sftpSourcePath = src;
		sftpDestinationPath = dest;
		sftpModeLength = len;
	}
	
	/**
	 * Fields keep their defaults until parseOption fills them.
	 */
	public FTPSyncronization()
	{
		new NVSyncUtility();
	}
	
	
	private void handleConnectRecieve() 
	{
		Log.rsyncLog(className, "handleConnectRecieve", "", "", "preparing the host information for sftp.");

		try 
		{
			JSch jsch = new JSch();
			// Known hosts are loaded only if the file exists; with StrictHostKeyChecking set to
			// yes, an unknown host key makes connect throw into the catch below.
			File knownHosts = new File(System.getProperty("user.home"), ".ssh" + File.separator + "known_hosts");
			if (knownHosts.isFile())
				jsch.setKnownHosts(knownHosts.getPath());
			session = jsch.getSession(sftpUser, sftpHost, sftpPort);
			session.setPassword(sftpPassword);
			Properties config = new Properties();
			config.put("StrictHostKeyChecking", "yes");
			session.setConfig(config);
			session.connect();
			Log.rsyncLog(className, "handleConnectRecieve", "", "", "Host connected.");

			channel = session.openChannel("sftp");
			channel.connect();
			channelSftp = (ChannelSftp) channel;
			// A relative source path is resolved against the remote login directory; for example
			// "data" with pwd "/home/u" becomes "/home/u/data".
			handleSendReceive(channelSftp, sftpSourcePath.startsWith("/") ? sftpSourcePath : channelSftp.pwd() + "/" + sftpSourcePath, sftpDestinationPath);

		} 
		catch (Exception e) 
		{
			Log.rsyncLog(className, "handleConnectRecieve", "", "", "Exception" + e);
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
			nvSyncUtility.readErrorFile();
			// On failure, deleteLen runs here and again in main.
			NVVersionHandler.deleteLen();
		} 
		finally 
		{
			// Closed in reverse order of opening: sftp channel, channel, then session.
			Log.rsyncLog(className, "handleConnectRecieve", "", "", "clossing all connection.");
			if (channelSftp != null)
				channelSftp.exit();
			if (channel != null)
				channel.disconnect();
			if (session != null)
				session.disconnect();
		}
	}

	// Recursively walks the remote directory, downloading regular and hidden files.
	private void handleSendReceive(ChannelSftp channelSftp, String src, String dest) 
	{
		Log.rsyncLog(className, "handleSendReceive", "", "", "method start.");
		try 
		{
			// Entering src makes the ls patterns below resolve inside it.
			channelSftp.cd(src);

			Vector list = channelSftp.ls("*");
			// The "*" pattern does not match dot-names, so hidden entries come from this second
			// listing.
			Vector listHiddenFiles = channelSftp.ls(".*");

			for (int i = 0; i < list.size(); i++) 
			{
				if (((ChannelSftp.LsEntry)list.get(i)).getAttrs().isDir()) 
				{
					// Remote paths are joined with "/" and local paths with File.separator.
					handleSendReceive(channelSftp, src + "/" + ((ChannelSftp.LsEntry)list.get(i)).getFilename(), dest + File.separator + ((ChannelSftp.LsEntry)list.get(i)).getFilename());
				} 
				else 
				{
					resourseCnt++;
					downloadFiles(channelSftp, ((ChannelSftp.LsEntry)list.get(i)).getFilename(), dest, src);
				}
			}
			
			for (int i = 0; i < listHiddenFiles.size(); i++) 
			{
				if (((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getAttrs().isDir()) 
				{
					// "." and ".." are skipped, which would otherwise recurse forever.
					if(!((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getFilename().equals("..") && !((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getFilename().equals("."))
						handleSendReceive(channelSftp, src + "/" + ((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getFilename(), dest + File.separator + ((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getFilename());
				} 
				else 
				{
					resourseCnt++;
					downloadFiles(channelSftp, ((ChannelSftp.LsEntry)listHiddenFiles.get(i)).getFilename(), dest, src);
				}
			}
		} 
		catch (Exception e) 
		{
			Log.rsyncLog(className, "handleSendReceive", "", "", "Exception" + e);
			nvSyncUtility.readErrorFile();
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
	}

	// Downloads the remote file when its modification time differs from the local copy, versioning an existing local file first.
	private void downloadFiles(ChannelSftp channelSftp, String fileName, String localDir, String remotePath) 
	{
		Log.rsyncLog(className, "downloadFiles", "", "", "method start.");
		
		long localLastModified = 0;
		
		try 
		{
			// SFTP mtime is in seconds and File.lastModified is in milliseconds, so 1000 seconds
			// becomes 1000000 for the comparison.
			long remoteLastModified = channelSftp.stat(remotePath + "/" + fileName).getMTime() * 1000L;
			String localfilePath = localDir + File.separator + fileName;
			File f = new File(localfilePath);
			boolean fileExists=false;
			
			if (f.exists()) 
			{
				localLastModified = f.lastModified();
				Log.rsyncLog(className, "downloadFiles", "", "", "modified");
				maxVersion = nvSyncUtility.returnMaxVersion();
				Log.rsyncLog(className, "downloadFiles", "", "", "maxVersion" + maxVersion);
			}

			// A missing local file leaves localLastModified at 0, so any remote file with a
			// nonzero mtime is downloaded.
			if (remoteLastModified != localLastModified) 
			{
				fileExists=f.exists();
				nvSyncUtility.addfile++;
				
				// get below takes a bare file name, so the working directory must be the remote
				// file's directory.
				channelSftp.cd(remotePath);
				f.getParentFile().mkdirs();

				if (fileExists) 
				{
					modifiedFile++;
					nvSyncUtility.changedFileBuffer.append("\n" + localDir + "/" + fileName);
					Log.rsyncLog(className, "newFile", "", "", "create version" + localDir + "/" + fileName);
					// The existing local copy is versioned before get overwrites it.
					nvSyncUtility.createVersion(localDir + "/" + fileName);
				}
				else
				{
					addedFile++;
				}
				
				channelSftp.get(fileName, localDir);
				
				// Stamping the remote time makes the next run see equal times and skip this file.
				f.setLastModified(remoteLastModified);
				Log.rsyncLog(className, "downloadFiles", "", "", "file changed value" + nvSyncUtility.filechanged);
				
				if(nvSyncUtility.filechanged)
				{
					nvSyncUtility.createTempFile();
					nvSyncUtility.filechanged=false;
				}
			} 
			else 
			{
				Log.rsyncLog(className, "downloadFiles", "", "", "not modified");
			}
		} 
		catch (Exception e) 
		{
			Log.rsyncLog(className, "downloadFiles", "", "", "Exception" + e);
			nvSyncUtility.readErrorFile();
			Log.stackTraceLog(className, "", "", "", "Exception - ", e);
		}
	}

	/**
	 * Duplicate options and missing or dash-prefixed arguments are only logged; the argument is
	 * returned anyway, possibly null.
	 */
	private String getAndCheckOptArg(boolean isDuplicateOption, int opt_char, Getopt g) 
	{
		if (isDuplicateOption) 
		{
			Log.debugLog(className, "getAndCheckOptArg", "", "", "Duplicate " + opt_char + " option.");
		}
		String optarg = g.getOptarg();
		if ((optarg == null) || (optarg.startsWith("-"))) 
		{
			Log.rsyncLog(className, "getAndCheckOptArg", "", "", "invalid ");
		}
		return optarg;
	}

	
	private void parseOption(String[] args)
	{
      boolean ph = false;
      boolean pu = false;
      boolean pp = false;
      boolean ps = false;
      boolean pd = false;
      boolean pl = false;

		try 
		{
			// Every option takes an argument; the case labels are character codes: 104 'h', 117
			// 'u', 112 'p', 115 's', 100 'd', 108 'l', and 63 '?' for an unrecognized option.
			Getopt g = new Getopt("FTPSyncronization", args, "h:u:p:s:d:l:");

			int opt_char;

			while ((opt_char = g.getopt()) != -1) 
			{
				switch (opt_char) 
				{
					case 104:
						// -h host[:port]
						String str = getAndCheckOptArg(ph, opt_char, g);
						if (str != null) 
						{
							if (str.contains(":"))
							{
								sftpHost = str.split(":")[0];
								// For "host:2222" this sets host and port 2222; without a colon
								// the port falls back to 22.
								sftpPort = Integer.parseInt(str.split(":")[1]);
							} 
							else 
							{
								sftpHost = str;
								sftpPort = 22;
							}
							ph = true;
						}else{
							// Sends a missing host argument to the catch, which stops parsing of
							// the remaining options.
							throw new NullPointerException();
						}
						break;
					
					case 117:
						sftpUser = getAndCheckOptArg(pu, opt_char, g);
						pu = true;
						break;
						
					case 112:
						sftpPassword = getAndCheckOptArg(pp, opt_char, g);
						pp = true;
						break;
						
					case 115:
						sftpSourcePath = getAndCheckOptArg(ps, opt_char, g);
						ps = true;
						break;
						
					case 100:
						sftpDestinationPath = getAndCheckOptArg(pd, opt_char, g);
						pd = true;
						break;
						
					case 108:
						// A missing or non-numeric argument throws NumberFormatException, which
						// also ends option parsing.
						sftpModeLength = Integer.parseInt(getAndCheckOptArg(pl, opt_char, g));
						pl = true;
						break;
					case 63: 
						System.out.println("Enter valid options");
						System.out.println("returned");
						break;
					default: System.out.println("returned");
						break;
						
				}
			}
			
		} 
		catch (Exception e) 
		{
         Log.stackTraceLog(className, "", "", "", "Exception - ", e);
         nvSyncUtility.readErrorFile();
		}
	}
	
	public static void main(String[] args) 
	{
		FTPSyncronization ftp = new FTPSyncronization();

		ftp.parseOption(args);
		
		// Runs even if option parsing failed, using whatever fields were set.
		ftp.handleConnectRecieve();
		
		// Runs after every sync attempt, whether or not it succeeded.
		NVVersionHandler.deleteLen();
		
		nvSyncUtility.printLogs(ftp.resourseCnt, ftp.addedFile, ftp.modifiedFile, changedFileBuffer.toString());
	}
}
