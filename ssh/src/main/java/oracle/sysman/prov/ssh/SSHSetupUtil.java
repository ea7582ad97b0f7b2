package oracle.sysman.prov.ssh;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import oracle.sysman.emCfg.support.Formatter;
import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oii.oiix.OiixUtil;
import oracle.sysman.prov.remoteinterfaces.clusterops.ClusterBaseOps;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.exception.SharedDeviceException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Commands;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Platform;

public class SSHSetupUtil
{

    /**
     * Builds the native form of the path to the given file inside the given directory.
     *
     * @param sshDir  String the directory containing the file.
     * @param file    String the filename for which we want to build the native path.
     * @return String This is the string that is in the native path form.
     */
    protected static String getNativePath(String sshDir, String file)
    {
        // Joins directory and file name first, then converts the joined path to the platform's
        // native separators.
        sshDir = OiixPathOps.getNativeForm(OiixPathOps.concatPath(sshDir, file));
        return sshDir;
    }

    /**
     * Compute the public key filename that has to be copied remotely
     */
    protected static String remotePublicKey(String hostKeyLoc, String hostKeyPub)
    {

        return getNativePath(hostKeyLoc, hostKeyPub);
    }

    /**
     * Returns the installation username.
     *
     * @return String This is the Username who is installing.
     *
     */
    protected static String getSystemUserName()
    {
        return System.getProperty("user.name");
    }

    /**
     * Sets the oui location property.
     *
     * @param ouiLoc String This is the location of Oiiloader
     */
    protected static void setOUILoc(String ouiLoc)
    {
        System.setProperty("oracle.installer.oui_loc", ouiLoc);
    }

    /**
     * Returns true whenever the source file exists, whether or not the move command succeeded. It
     * returns false only when there is nothing at srcFilePath to move. The mv command is built
     * from the local Paths and run on the local node.
     */
    public static boolean mvfileHelper(String srcFilePath, String destFilePath, Paths localPaths)
    {
        String command = null;
        File srcFile = new File(srcFilePath);
        if (srcFile.exists())
        {
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Restoring " +
                                                                    srcFilePath + " to " + destFilePath);

            command = mvCmd(srcFilePath, destFilePath, false, localPaths);

            try
            {
                runCmdOnLocalNodeHelper(command);
            }
        	catch (FatalException fe)
        	{
        		/* If something went wrong, rename over whatever is at the destination.*/
        		File destFile = new File(destFilePath);
        		destFile.delete();
        		srcFile.renameTo(destFile);
        	}
            catch (ClusterException ce)
            {
            	/* If something went wrong, rename over whatever is at the destination.*/
        		File destFile = new File(destFilePath);
        		destFile.delete();
        		srcFile.renameTo(destFile);
            }

            return true;
        }
        return false;
    }

    /**
     * @param filename - name of the file.
     * backup the file (for eg .authorized_keys file) before deleting it. If noDelete is true,
     * the file is not removed.
     */
    public static void backupAndDeleteFile(String filename, boolean noDelete)
    {

        try
        {

            // The backup is named after the file plus ".ri.bak", e.g. ".authorized_keys" becomes
            // ".authorized_keys.ri.bak". If the backup throws IOException, the delete below is
            // skipped, so the file is never removed without a backup.
            OiixFileOps.backUpFile(filename, filename + ".ri.bak");

            if (!noDelete)
            {
                File f = new File(filename);
                f.delete();
            }
        }
        catch (java.io.IOException e)
        {
                OiiolTextLogger.appendException(e);
        }

    }

    /**
     * Checks if the home directory is shared between the local host and the remote hosts.
     * Only checked when the same user is used; otherwise the home is not considered shared.
     * @param sameUser     - whether the same user is used on all hosts
     * @param remoteHosts  - remote hosts
     * @param username     - username to remote hosts
     * @param homeDir      - home directory to check; the local user's home if blank
     * @param remotePaths  - paths on the remote hosts
     * @param localPath    - paths on the local host
     * @param password     - password for user.
     * @param sshPort      - SSH port
     * @return boolean value.
     */
    public static boolean isSharedHome(boolean sameUser, String[] remoteHosts, String username, String homeDir, Paths remotePaths, Paths localPath,  String password, int sshPort)
    {
        // Different users on the hosts never count as a shared home. For the same user, only
        // SharedDeviceException from the check means "not shared"; other exceptions propagate.
        boolean sharedCase = true;
        if (sameUser)
        {
        	// A blank homeDir falls back to the local user's home. That same path is then expected
        	// to exist on every remote host.
        	if (OiixUtil.isNullOrBlank(homeDir, true))
                //If homeDir is not there get it from system
              homeDir = System.getProperty("user.home");

            try
            {
                validateSharedPath(remoteHosts, username, homeDir, remotePaths, localPath, password, sshPort);
            }
            catch (SharedDeviceException sde)
            {
                sharedCase = false;
            }
        }
        else
        {
            sharedCase = false;
        }
        return sharedCase;
    }

    /**
     * Returns path where properties file is located.
     * @return property dir. Source user's default, if not using SSHUserSetup.
     */
	protected static String getLocalPropertiesPath()
    {
        // The first call with the property unset stores the default, so later calls return the
        // same directory. The default is "prov/resources" under oracle.installer.oui_loc, in
        // native form.
        String propertiesDir = System.getProperty("oracle.sysman.prov.PathsPropertiesLoc");

        // If the PathsPropertiesLoc property is not set, then assume that SSHUserSetup is not being used.
        // Use default location of properties files and set the property for later use.
        if (OiixUtil.isNullOrBlank(propertiesDir, true))
        {
            String oui_loc = System.getProperty("oracle.installer.oui_loc");
            String propDir = OiixPathOps.concatPath(OiixPathOps.getStandardForm(oui_loc), "prov/resources");
            propertiesDir  = OiixPathOps.getNativeForm(propDir);
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Setting to Default m_PropertiesDir = " + propertiesDir);
            System.setProperty("oracle.sysman.prov.PathsPropertiesLoc", propertiesDir);
        }
        return propertiesDir;
    }

    /**
     * Returns path where properties file is located on remote nodes.
     * @return property dir. on remote systems.
     */
	protected static String getRemotePropertiesPath()
    {
        // This may return null. getRemotePath treats null as "use the local properties directory".
        String remotePropertiesDir = System.getProperty("oracle.sysman.prov.RemotePathsPropertiesLoc");
		return remotePropertiesDir;

    }

    /**
     * A missing or unreadable file is ignored without any message. If loading fails after the
     * Properties object exists, any entries read before the failure are still applied.
     */
    protected static void loadPropertiesToEnv(String propFile)
    {
	    Properties temp = null;
        FileInputStream fs = null;

        try
        {
            fs = new FileInputStream(propFile);
            temp = new Properties();
            temp.load(fs);
        }
        catch (IOException e2)
        {
        }
        finally
        {
            try { if (fs != null) fs.close(); } catch (IOException e3) { }
        }

	    if (temp != null)
        {
            Enumeration propNames = temp.propertyNames();

            while (propNames.hasMoreElements())
            {
                String propName = (String)propNames.nextElement();
                String propval = (String)temp.get(propName);

                //System properties that are already set are kept.
                if (System.getProperty(propName) == null)
                {
                    oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Setting " + propName + " to " + propval);
                    System.setProperty(propName, propval);
                }
            }
        }


    }

    protected static void logPlatformids()
    {
        int[] plats = Platform.getPlatforms();
        OiiolTextLogger.writeToLogAndConsole("Supported Platform id's\n");
        for (int i = 0; i < plats.length; i++)
        {
            OiiolTextLogger.writeToLogAndConsole( plats[i] + " "+ Platform.getPlatformDirectoryName(plats[i]));
        }
    }

    protected static String getUserHomeDir()
    {
        return System.getProperty("user.home");
    }

	protected static String decryptObfuscatedPassword(String sObfuscatedPassword) throws FatalException
    {
        try
        {
            // Any exception from the conversion, of whatever type, is logged and reported as
            // FatalException PROV-16044.
            return Formatter.hexStringMD5ToNormalString(sObfuscatedPassword, "UTF8");
        }
        catch (Exception e)
        {
            OiiolTextLogger.writeToLogAndConsole("Password seems to be incorrect.");
            OiiolTextLogger.appendException(e);
            throw new FatalException(
                            "PROV-16044",
                            OiixResourceBundle.getString(
                                            "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                            "PROV-16044", null));
        }
    }

    protected static void initLogFile(String logFile) throws IOException,FatalException
    {
        // Null is checked before trim(), which would otherwise throw. Null gives PROV-16001, and
        // an empty or whitespace-only name gives PROV-16048.
        if (logFile == null)
		{
			String[] args = { "logFile parameter is null" };
			throw new FatalException(
					"PROV-16001",
					OiixResourceBundle.getString(
							"oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
							"PROV-16001", args));
		}

		if (logFile.trim().length() == 0) //empty string
		{
			String[] args = { "logFile parameter Empty String with length 0" };
			throw new FatalException(
					"PROV-16048",
					OiixResourceBundle.getString(
							"oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
							"PROV-16048", args));
		}

	    logLogDetails(logFile);
    }

    private static void logLogDetails(String logFile)throws IOException
    {


        try
        {
            String _logFile = OiixPathOps.getStandardForm(logFile);
            String logDir = OiixPathOps.getParentDir(_logFile);
            String logfile = OiixPathOps.getFileName(_logFile);

            // The last dot splits the name from the extension, and the dot stays with the
            // extension. For example, "ssh.setup.log" becomes "ssh.setup" and ".log". A name with
            // no dot gets an empty extension, and ".log" alone gets an empty name.
            int idx = logfile.lastIndexOf('.');

            String  logfilename = "";
            String  logfileextn = "";

            if( idx != -1)
            {
                logfilename = logfile.substring(0, idx);
                logfileextn = logfile.substring(idx, logfile.length());
            }
            else
            {
                logfilename = logfile;
            }


             oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.setLogLoc(logDir, logfilename, logfileextn);

            // The logger's current file name is printed rather than logFile, since setLogLoc may
            // not use the given name unchanged.
            System.out.println("Logfile Location : "+oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.getCurLogFileName());
        }
        catch(IOException e)
        {
            OiiolTextLogger.appendException(e);
            throw e;
        }
    }
    /**
     * Inserts "--password <password>" in front of each -q option of the command.
     * @param command
     * @param password
     * @return the command with the password option added
     */
	protected static String addPassword(String command, char[] password)
	{
        // Splits on single spaces and puts "--password <password>" before every token that is
        // exactly "-q". For example, "ssh -q host" becomes "ssh --password pw -q host ". Every
        // token, including the last, is followed by a space. Runs of spaces yield empty tokens,
        // which come back out as the same extra spaces. A token such as "-qv" is not matched.
        String[] arrcommand = command.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arrcommand.length; i++)
        {
            String str = arrcommand[i];
            if (str.equals("-q"))
            {
                sb.append("--password");
                sb.append(" ");
                sb.append(password);
                sb.append(" ");
            }
            sb.append(str);
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Asks ClusterBaseOps whether the local ssh client is SSH2. Exceptions from the query reach
     * the caller.
     */
    protected static boolean isTectiaClient() throws FatalException, ClusterException
    {
        ClusterBaseOps baseops = null;
        boolean isTectia = false;
        try
        {

            baseops = ClusterBaseOps.getInstance();
            isTectia = baseops.isClientSSH2();
            baseops.shutdown();
        }
        finally
        {
            if (baseops != null)
                baseops.shutdown();
        }
        return isTectia;
    }

    protected static boolean isTectiaServer(String[] remoteHosts, int sshPort) throws SSHSetupException
    {
        boolean tectia = false;

        // Hosts are probed in array order. Once one host reports SSH2, every later host must
        // report it too, or SSHSetupException stops the setup. A probe failure on any host also
        // aborts the loop. An empty array returns false.
        for (int i = 0; i < remoteHosts.length; i++)
        {

        	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Identifying SSH type in ["+remoteHosts[i]+"] ");
            try
            {
                if (ClusterBaseOps.isServerSSH2(remoteHosts[i], sshPort))
                {
                	tectia = true;
                	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText( "Tectia");
                }
                else
                {
                    if (tectia)
                    {
                    	/*If the current node doesn't have tectia and if any of the previous one has tectia
                    	 * throw exception out.
                    	 */
                        String error = "Different type of ssh daemon running in node: "+ remoteHosts[i];
                      	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText(error,oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.LOG_SEVERE);
                        throw new SSHSetupException(error);
                    }
                }
            }
            catch (FatalException e)
            {
                oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText(
                        "Unable to determine type of ssh daemon running in node: " + remoteHosts[i],
                        oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.LOG_WARNING);
                oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendException(e);
                throw new SSHSetupException(e);
            }
        }
        return tectia;
    }

    /**
     * Writes a marker file into dirPath and checks that every remote node can read it.
     * @param remoteNodes  - remote hosts
     * @param username     - user
     * @param dirPath      - path to the directory
     * @param password     - password for user.
     */
    public static void validateSharedPath(String[] remoteNodes, String username,
        String dirPath, Paths remotePaths, Paths localPath,
        String password, int sshPort) throws SharedDeviceException
    {

        if (remoteNodes.length == 0)
        {
        	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText( "Remote Nodes is NULL");
            String[] args = { "Remote Nodes is NULL" };
            throw new SharedDeviceException("PROV-16024",
                                            OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                    "PROV-16024", args),
                                            null);
        }

        // The marker file "CFSFileName" is written into dirPath on the local host. Each remote
        // node then has to read it through the same path, which is how a shared directory is
        // detected.
        String markerFile = getNativePath(dirPath, "CFSFileName");
        // The shell commands take the path wrapped in double quotes, so that a directory containing
        // spaces reaches the remote cat and the local rm as a single argument; the local file itself
        // is opened and deleted through the plain path.
        String path = new StringBuffer().append("\"").append(markerFile).append("\"").toString(); // path with spaces
        File fp = null;
        FileOutputStream fout = null;
        // This text is the marker content. A remote read counts as shared only when its output
        // contains "ssh".
        String str = "ssh";

        try
        {
        	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Path is : " + path);
            fp = new File(markerFile);

        }
        catch (NullPointerException ne)
        {
            String[] args = { "PASS A VALID PATH FOR dirPath" };
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("dirPath is null");
            throw new SharedDeviceException("PROV-16001",
                                            OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                    "PROV-16001", args),
                                            null);
        }

        try
        {

            fout = new FileOutputStream(fp);
        }
        catch (FileNotFoundException fne)
        {
            String[] args = { "Unable to create File in dirPath" };
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("File not found in path : " + path);
            throw new SharedDeviceException("PROV-16000",
                                            OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                    "PROV-16000", args),
                                            null);
        }

        // Autoflush makes println write through to fout before fout is closed.
        PrintWriter pw = new PrintWriter(fout, true);
        pw.println(str);

        try
        {
            fout.close();
        }
        catch (IOException e)
        {
            OiiolTextLogger.appendException(e);
            String[] args = { "Unable to write to file" };
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Unable to write to file : " + path);
            deleteFile(markerFile);
            throw new SharedDeviceException("PROV-16026",
                                            OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                    "PROV-16026", args),
                                            null);
        }

        pw.close();

        // Each remote node is checked in turn, and the first failing node ends the check. On every
        // failure path the local marker file is deleted before the exception is thrown, so no
        // marker is left behind.
        for (int i = 0; i < remoteNodes.length; i++)
        {
            RunCommand cmd = new RunCommand(remoteNodes[i], username, password, sshPort);
            String remotecmd = remotePaths.getValue("CAT_PATH") + " " + path;

            try
            {
                cmd.runCommand(remotecmd);
            }
            catch (CommandException cme)
            {
                deleteFile(markerFile);
                throw new SharedDeviceException("PROV-16011",
                                                cme.getMessage(),
                                                null);
            }

            // A zero exit code still fails if the output lacks the marker text (PROV-16031). A
            // nonzero exit code fails with the exit code and output in the message.
            int exitVal = cmd.getExitCode();
            if (exitVal == 0)
            {
                String output = cmd.getOutput();

                if (output.indexOf("ssh") == -1)
                {
                	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("CFS_FILE is empty");
                    deleteFile(markerFile);
                    throw new SharedDeviceException("PROV-16031",
                                                    OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                                            "ERROR_SHARED_DEVICE", new Object[]
                                                            { path, remoteNodes[i] }),
                                                    null);
                }
            }
            else
            {
                String error = cmd.getOutput();
                String err_msg = "The command exited with " + exitVal +
                                 " and command output is " + error;
                deleteFile(markerFile);
                throw new SharedDeviceException("PROV-16031",
                                                err_msg,
                                                null);
            }
        }

        try
        {

            // The marker is removed only after every node has read it successfully. The removal
            // uses the local Paths commands.
            runCmdOnLocalNodeHelper(removeCmd(path, false, localPath));
        }
        catch (ClusterException ce)
        {

            throw new SharedDeviceException(ce);
        }
        catch (FatalException fe)
        {
            throw new SharedDeviceException("PROV-16031",
                                                    fe.getMessage(),
                                                    null);
        }

    }

    /**
     * Blank paths and paths that do not exist are ignored. The result of delete() is not checked.
     */
    protected static void deleteFile(String filePath)
    {

        if (!OiixUtil.isNullOrBlank(filePath, true))
        {

            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Deleting " + filePath);
            File path = new File(filePath);

            if (path.exists())
                path.delete();

        }


    }

    /**
     * Creates the local paths object
     * using the localPlatFormId
     *
     * @param localPlatId int This is the local PlatfromId
     * @return Paths This is the localPaths object constructed using localplatformId
     * @throws FatalException
     */
    protected static Paths getLocalPath(int localPlatId) throws FatalException
    {
        // Create an instance of the correct platform-specific Paths object
        Commands commands = new Commands();

        // The Paths returned are chosen by the platform id. An unsupported id surfaces as
        // FatalException from createInstance.
        return commands.createInstance(localPlatId);
    }


    /**
     * Creates the remote Paths object
     * using the remotePlatFormId
     * @param remotePlatId
     * @param localProperties    - local properties dir.
     * @param remoteProperties   - remote Properties dir.
     * @return the remote Paths object
     * @throws FatalException
     */
    protected static Paths getRemotePath(int remotePlatId, String localProperties, String remoteProperties) throws FatalException
    {
        Paths remotePaths = null;

        Commands commands = new Commands();

        try
        {
        	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("m_PropertiesDir = " + localProperties +
                ", r_PropertiesDir = " + remoteProperties);

            // When no remote properties directory is given, the remote Paths are built from the
            // local properties directory. If both are null, PROV-16049 is thrown.
            if (remoteProperties == null)
            {
            	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("SSHSetup: Creating remotePaths using PATH_PROPERTIES_LOC_PROPERTY");

                // validate local properties location
                if (localProperties == null)
                {
                    throw new FatalException("PROV-16049", OiixResourceBundle.getString(
			                                        "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
			                                        "PROV-16049"));
                }

                remotePaths = commands.createInstance(remotePlatId,
                                                      localProperties);
            }
            else
            {
            	oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("SSHSetup: Creating remotePaths using REMOTE_PATH_PROPERTIES_LOC_PROPERTY");
                remotePaths = commands.createInstance(remotePlatId,
                                                      remoteProperties);
            }

        }
        catch (FatalException e)
        {
            // Every FatalException here, including PROV-16049, is logged together with the list of
            // supported platform ids and then rethrown unchanged.
            OiiolTextLogger.appendException(e);
     	    OiiolTextLogger.writeToLogAndConsole("The Platform id that you are supplying is not supported. Refer to Logs for further details with name <logfile>prefixed with latest timestamp");
            OiiolTextLogger.writeToLogAndConsole(e.getMessage());
            logPlatformids();
            throw e;
        }

        return remotePaths;
    }

    /**
     * Assign the SSH port number to variable.
	 * If SSH_PORT is not set in paths.properties sets to 22.
     * @param remotePaths
     * @return default 22 or SSH port number if specified in paths.properties.
     */
    protected static int setSSHPortNumber(Paths remotePaths)
    {
       // Defaults to 22 when SSH_PORT is blank or is not a valid integer, e.g. "abc" gives 22 and
       // "2222" gives 2222. No range check is applied to a parsed value.
       int sshPort = SSHSetupConstant.SSHPORT;

       String remoteSshPort = remotePaths.getValue("SSH_PORT");
       try
       {
           if (!OiixUtil.isNullOrBlank(remoteSshPort, true))
           {
               sshPort = Integer.parseInt(remoteSshPort);
           }
       }
       catch (NumberFormatException nfe)
       {
       }

       return sshPort;
    }

    /**
     * A blank name counts as not existing. The name is converted to native form before the check.
     */
    protected static boolean fileExists(String  filename)
    {
        if (OiixUtil.isNullOrBlank(filename, true))
            return false;

        File fp = new File(OiixPathOps.getNativeForm(filename));
        return fp.exists();
    }


    /**
     * ClusterException and FatalException reach the caller unchanged. The instance is shut down in
     * the finally block.
     */
    protected static void runCmdOnLocalNodeHelper(String command) throws ClusterException, FatalException
    {
        ClusterBaseOps baseops = null;
        try
        {
            baseops = ClusterBaseOps.getInstance();
            baseops.runCmdOnLocalNode(command);
            baseops.shutdown();
        }
        catch (ClusterException ce)
        {
            throw ce;
        }
        catch (FatalException fe)
        {
            throw fe;
        }
        finally
        {
            if (baseops != null)
                baseops.shutdown();
        }
    }

    protected static boolean removeRemoteFileHelper(String remoteNode,
                                        String username, String r_filePath, 										String password, int sshPort,Paths path)
    {
        // Returns false only when runCommand throws CommandException. The remote exit code is not
        // inspected.
        RunCommand cmd = new RunCommand(remoteNode, username, password, sshPort);
        String remotecmd = removeCmd(r_filePath, true, path);
        try
        {
            cmd.runCommand(remotecmd);
        }
        catch (CommandException ce)
        {
            return false;
        }
        return true;
    }

    protected static String removeCmd(String file, boolean remote, Paths path)
    {
	  // Produces "<RM_PATH> <RM_F_ARGS> file". The file is not quoted here, so callers pass an
	  // already quoted path when it may contain spaces.
	  return path.getValue("RM_PATH") + " " + path.getValue("RM_F_ARGS") + " " +  file;
    }

    protected static String mvCmd(String src, String dest, boolean remote, Paths path)
    {
	    // Produces "<MV_PATH> <MV_ARGS> 'src' 'dest'". The single quotes keep paths with spaces
	    // together as one argument each.
	    return path.getValue("MV_PATH") + " " + path.getValue("MV_ARGS") + " " + "'" + src + "'" + " " + "'" + dest + "'";
    }

    /**
     * Returns null, not an empty array, when the file is missing or has no non-blank lines, so
     * callers must handle null. Kept lines are not trimmed. A read error becomes CommandException
     * for "LocalHost".
     */
    protected static String[] readFile(String filePath)  throws CommandException
    {
        FileInputStream fi = null;
        BufferedReader bfi = null;
        List file_c = new ArrayList();
        String line = null;
        File fp = new File(filePath);

        try
        {
            fi = new FileInputStream(fp);
        }
        catch (FileNotFoundException fnde)
        {
            oracle.sysman.oii.oiio.oiiol.OiiolTextLogger.appendText("Reading "+filePath + " File not found");
            OiiolTextLogger.appendException(fnde);
            return null;
        }


        bfi = new BufferedReader(new InputStreamReader(fi));

        try
        {
        while (true)
        {
            try
            {
                line = bfi.readLine();
            }
            catch (IOException ioe)
            {
                throw new CommandException("LocalHost", "Read File " + filePath,
                                           ioe);
            }
            if (line == null)
            {
                if (!file_c.isEmpty())
                {
                    String file[] = (String[])file_c.toArray(new String[0]);
                    return file;
                }
                else
                {
                    return null;
                }
            }
            if(line.trim().length() >0) //ignore empty lines
            	file_c.add(line);
        }
        }
        finally
        {
            try { bfi.close(); } catch (IOException e) { OiiolTextLogger.appendException(e); }
        }
    }

    /**
     * Errors are logged and never reach the caller. With append false the file is replaced.
     * println adds a line separator after str.
     */
    protected static void writeStringToFile(String filepath, String str, boolean append)
    {
        try
        {
            FileOutputStream fos = null;

            try
            {
                fos = new FileOutputStream(filepath, append);
            }
            catch (FileNotFoundException e)
            {
                OiiolTextLogger.appendException(e);
            }

            PrintWriter pw = new PrintWriter(fos, true);
            pw.println(str);
            try
            {
                fos.close();
            }
            catch (IOException e)
            {
                OiiolTextLogger.appendException(e);
            }
            pw.close();
        }
        catch (Exception e)
        {
            OiiolTextLogger.appendException(e);
        }
    }

}
