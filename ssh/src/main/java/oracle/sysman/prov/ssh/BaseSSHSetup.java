/*
 * Drives SSH user-equivalence setup from this host to a list of remote hosts, leaving the
 * platform-specific steps to subclasses through abstract methods. setUpSSH runs a fixed sequence:
 * initialize gathers paths, port, remote home, local host names, shared-home status and a loop
 * count; then come SSH validation, locking the local ssh directory, connectivity, per-user
 * connection, error reporting and post tasks. Remote helpers build command lines from remotePaths
 * entries and send them through runCommandHelper, which records the first failing command and
 * exception for each node in two shared maps. throwException turns any recorded entry into one
 * SSHSetupException, and lockHeld pairs the acquire and release calls.
 */
package oracle.sysman.prov.ssh;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixNetOps;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixPlatform;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oii.oiix.OiixUtil;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.Paths;

abstract public class BaseSSHSetup implements SSHEquivalence {

  protected String           remoteHome               = null;
  /**
   * Set by calculateLoopCount: 0, 1 or the number of remote hosts, depending on sameUser and on
   * whether homes are shared.
   */
  protected int              connectionCount          = 0;
  /**
   * Holds the first remote host whose name matches the local host when the user is the same; an
   * empty string otherwise.
   */
  protected String           sameUserSameHost         = null;
  protected String           remoteSSHDir             = null;
  protected String           remotePubKey             = null;
  protected String           remotePrivateKey         = null;
  protected String           remoteScpPath            = null;
  protected String           identification           = null;
  protected String           remoteAuthorization      = null;
  protected String           localAuthorization       = null;
  protected String           localPubKey              = null;
  protected String           localPrivateKey          = null;
  protected String           localScpPath             = null;
  protected SSHSetupInfo     info                     = null;
  protected String           authType                 = null;
  /**
   * Maps a node name to the first command that failed on it; commandExceptions holds the matching
   * CommandException under the same key.
   */
  protected Map              commandResults           = null;
  protected Map              commandExceptions        = null;
  protected boolean          sameUser                 = false;
  protected Paths            localPaths               = null;
  protected Paths            remotePaths              = null;
  protected String           localFQDN                = null;
  protected String           localHost                = ""; 
  protected int              sshPort                  = SSHSetupConstant.SSHPORT;

  private final String       PROPERTY_USER_HOME       = "user.home";

  protected SSHDirectoryLocker lock                     = new SSHDirectoryLocker();
  /**
   * True only between a successful getLock and the matching release, so releaseLockOnDirectory
   * never releases a lock this object did not take.
   */
  protected boolean lockHeld                    = false;
  protected boolean sharedHome                  = false;

  /**
   * Only stores the setup info; paths, port, maps and host data stay unset until initialize runs.
   */
  public BaseSSHSetup(SSHSetupInfo info)throws SSHSetupException {

	this.info = info;
  }

  /**
   * Any failure is wrapped as SSHSetupException. The lock is released in finally when this setup
   * took it; a lock that another process holds is left in place.
   */
  public void setUpSSH() throws SSHSetupException,ClusterException, FatalException{
	try
	  {
		initialize();
		validateInstalledSSH();
		acquireLockOnDirectory();
		setupConnectivity();
		establishConnectionAsUser();
		reportExceptions();
		postSSHTasks();
	  } catch (Throwable te)
      {
		throw new SSHSetupException(te);
      }finally{
		releaseLockOnDirectory();
	  }
  }

  public void acquireLockOnDirectory() throws SSHSetupException{

	try{
      // lockHeld is set only after getLock returns, so a failed attempt leaves the flag false and
      // the finally block in setUpSSH releases nothing.
      lock.getLock("" , info.getLocalSshDir());
      lockHeld = true;
	}catch(Throwable fle){
      throw new SSHSetupException(fle);
	}
  }

  public void releaseLockOnDirectory() throws SSHSetupException{
	// Setup that stopped before getting the lock, even before the ssh directory was known, took none.
	if(!lockHeld)
	  return;
	// The flag is cleared before the release call, so a second release after a failed first one
	// returns at once instead of retrying.
	lockHeld = false;
	try{
      lock.releaseLock(info.getLocalSshDir());
	}catch(FileLockException fle){
      throw new SSHSetupException(fle);
	}
  }

  public void reportExceptions()  throws SSHSetupException,ClusterException, FatalException{
	throwException();
  }

  public void setupConnectivity()  throws SSHSetupException,ClusterException, FatalException{
    boolean isLocal=false;
    // One remote host counts as local only when it equals the local FQDN. Several hosts count as
    // local unless advanced mode is on. Example: hosts {a, b} without advanced go through
    // setUpSSHFromLocal; with advanced, through setupN2NConnectivity.
    if( info.getRemoteHosts().length == 1) {
      if( info.getRemoteHosts()[0].equals(localFQDN) )
        isLocal = true;
    } else if(!info.isAdvanced()) {
      isLocal = true;
    }
    if(!isLocal)
      setupN2NConnectivity();
    else
      setUpSSHFromLocal();
     
    // Permissions are adjusted after either branch, whichever path created the keys and files.
    changePermissionOnSSH();
  }

  protected void  postSSHTasks() throws FatalException,ClusterException {
  }

  protected abstract void  changePermissionOnSSH()  throws ClusterException, FatalException;

  protected abstract void  establishConnectionAsUser() throws SSHSetupException,ClusterException,FatalException;

  protected abstract void  setUpSSHFromLocal() throws SSHSetupException,ClusterException, FatalException;

  protected abstract void  setupN2NConnectivity()  throws FatalException,ClusterException;

  protected abstract void  validateInstalledSSH() throws FatalException,ClusterException,SSHSetupException;

  protected void   initialize() throws SSHSetupException{
    initializelibrary();
	try{
      localPaths  = SSHSetupUtil.getLocalPath(info.getLocalPlatId());
      remotePaths = SSHSetupUtil.getRemotePath(info.getRemotePlatId(),
                                               info.getLocalPropertiesDir(),
                                               info.getRemotePropertiesDir());
	}catch(FatalException fe){
      throw new SSHSetupException(fe);
	}
    // sameUser feeds getSameUserSameHost, the shared-home probe and calculateLoopCount, so it has
    // to be set before them.
    sameUser = info.getUsername().equals(SSHSetupUtil.getSystemUserName());  
    // The maps must exist before findRemoteHomes, whose failures are recorded in them.
    initMap();
    // The port is read first: every command below connects on it.
    sshPort = SSHSetupUtil.setSSHPortNumber(remotePaths);
    remoteHome        = findRemoteHomes();
    // local host names are needed to detect a remote host that is the local one
    localFQDN = OiixNetOps.getFullHostName();
    localHost = OiixNetOps.getMachineName(localFQDN); 
    sameUserSameHost  = getSameUserSameHost();
    // A home the caller says is shared needs no probe.
    sharedHome = info.isSharedHome() || SSHSetupUtil.isSharedHome(sameUser, info.getRemoteHosts(), info.getUsername(), info.getHome(), remotePaths, localPaths, info.getPassword(), sshPort);
    // Runs after sharedHome is known; findRemoteHomes must already have filled remoteHome, which
    // the shared-home probe uses.
    connectionCount   = calculateLoopCount();
    // A null home falls back to the JVM user.home property.
    if(null == info.getHome())
      info.setHome(System.getProperty(PROPERTY_USER_HOME));
  }

  protected void initializelibrary() throws SSHSetupException{
        String lib_loc = System.getProperty ("oracle.installer.library_loc");
        // When library_loc is unset it is derived as oui_loc/lib/<platform directory>; with
        // neither property set, setup stops with PROV-16043.
        if (lib_loc == null)
        {
            String oui_loc = System.getProperty ("oracle.installer.oui_loc");
            if (oui_loc == null) {
              String args[] = {"Set oui_loc System Property to <ORACLE_HOME>/oui"};
              throw new SSHSetupException("PROV-16043", OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes", "PROV-16043", args));
            }
            lib_loc = SSHSetupUtil.getNativePath (OiixPathOps.getStandardForm (oui_loc), "lib/" +
                   OiixPlatform.getCurrentPlatformDirectoryName ());
        }
        // The property is always rewritten in native path form, even when it was already set, and
        // the final value is logged.
        System.setProperty("oracle.installer.library_loc", OiixPathOps.getNativeForm (lib_loc));
        OiiolTextLogger.appendText("LIBRARY_LOC = " + System.getProperty("oracle.installer.library_loc"));
  }

  protected String  findRemoteHomes()  throws SSHSetupException {
	RunCommand cmd = findRemoteHome();
	// The value is the trimmed output of the RunCommand from the last host in the loop in
	// findRemoteHome.
	return  cmd.getOutput().trim();
  }

  protected int calculateLoopCount(){
	String[] remoteHosts = info.getRemoteHosts();
	// Example: three hosts with a shared home and the same user give 0. Three hosts with a
	// different user whose remote home is shared give 1. Otherwise the count is the number of
	// hosts.
	int loopCount =  (sharedHome && sameUser)  ? 0 : remoteHosts.length;
	if(!sameUser && isRemoteHomeShared() && (remoteHosts.length  > 1)){
      loopCount = 1;
	}
	return loopCount;
  }

  protected String  getSameUserSameHost(){
	String sameUserSameHost = "";
	String[] remoteHosts = info.getRemoteHosts();
	if(sameUser){
      for(int i = 0; i < remoteHosts.length; i++){
		// Null entries in the host list are skipped instead of being compared.
		if(remoteHosts[i] == null){
          continue;
		}
		// A host matches by either the full name or the short machine name; the first match wins
		// and the search ends.
		if(remoteHosts[i].equals(localFQDN) || remoteHosts[i].equals(localHost)){
          sameUserSameHost = remoteHosts[i];
          return sameUserSameHost;
		}
      }
	}
	return sameUserSameHost;
  }

    protected boolean isRemoteHomeShared()
    {
    	String username       = info.getUsername();
    	String password       = info.getPassword();
    	String[] remoteNodes  = info.getRemoteHosts();

      // No hosts means nothing is shared; exactly one host is treated as shared by default.
      if (OiixUtil.isEmpty(remoteNodes))
      {
        OiiolTextLogger.appendText("Remote Nodes is NULL");
        return false;
      }
      if (remoteNodes.length == 1)
        return true;

      // The probe file is created in remoteHome on the first node, and the remaining nodes try to
      // read it; if every read succeeds, the nodes see one home.
      String path = SSHSetupUtil.getNativePath(remoteHome,"CFSFileName.tmp");
      path = "\"" + path + "\"";
      RunCommand cmd = new RunCommand(remoteNodes[0], username, password,sshPort);
      String remotecmd = remotePaths.getValue("TOUCH_PATH") + " " + path;
      try {
        cmd.runCommand(remotecmd);
      }
      catch (CommandException cme){
        // Each failure path removes the probe file from the first node before returning false.
        SSHSetupUtil.removeRemoteFileHelper(remoteNodes[0], username, path, password,sshPort, remotePaths);
        return false;
      }

      for (int i = 1; i < remoteNodes.length; i++)
      {
		cmd = new RunCommand(remoteNodes[i], username, password,sshPort);
		remotecmd = remotePaths.getValue("CAT_PATH") + " " +  path;
		try {
          cmd.runCommand(remotecmd);
		}
		catch (CommandException cme){
          SSHSetupUtil.removeRemoteFileHelper(remoteNodes[0], username, path, password, sshPort, remotePaths);
          return false;
		}
		// A cat that raises no exception but exits nonzero still counts as "not shared".
		int exitVal = cmd.getExitCode();	

        if(exitVal != 0)
        {
          SSHSetupUtil.removeRemoteFileHelper(remoteNodes[0], username, path, password,sshPort, remotePaths);
          return false;
        }
      }
      // When every node could read the file, the result is whether removing the probe file
      // succeeded.
      return SSHSetupUtil.removeRemoteFileHelper(remoteNodes[0], username, path, password,sshPort, remotePaths);
    }

  private RunCommand findRemoteHome()  throws SSHSetupException {
      String[] remoteHosts = info.getRemoteHosts();
      RunCommand  cmd = null;
      String  command = "echo $HOME";
      // Each host runs echo $HOME; failures are collected in the maps instead of stopping the
      // loop, so every host is tried first.
      for(int i = 0; i < remoteHosts.length; i++){
        cmd = new RunCommand(remoteHosts[i], info.getUsername(), info.getPassword(),sshPort);
        runCommandHelper(remoteHosts[i], command, cmd);
      }
      // Any recorded failure aborts with PROV-16011 carrying all per-node results.
      if(commandExceptions.keySet().size() != 0)
        throw new SSHSetupException("PROV-16011", commandResults, commandExceptions);
      return cmd;
    }

  protected boolean changeRemoteSSHPermissions(String node, String authorization, String home, String sshDir, RunCommand cmd){

      // The steps stop at the first failure: authorization file to 644, then group and other write
      // removed from home and from the ssh directory; that failure is already recorded in the
      // maps.
      if(!changeRemoteFilePermission(node, authorization, " 644 ", cmd))
        return false;
      if(!changeRemoteFilePermission(node, home, " og-w ", cmd))
        return false;
      if(!changeRemoteFilePermission(node, sshDir, " og-w ", cmd))
        return false;

      return true;
    }

  protected void initMap(){
    // Existing maps are cleared instead of replaced, so a repeated initialize starts with no
    // errors left from an earlier run.
    if(commandResults == null)
        commandResults = new HashMap();
    else
        commandResults.clear();
      
    if(commandExceptions == null)
        commandExceptions = new HashMap();
    else
        commandExceptions.clear();
    }

    protected void changePermission(String dir, String file, String permission)
        throws ClusterException, FatalException
    {
      // A null or blank file name means the permission applies to dir itself; a path that does not
      // exist is skipped without error.
      file = (OiixUtil.isNullOrBlank(file, true)) ? dir  : SSHSetupUtil.getNativePath(dir, file);
      if (SSHSetupUtil.fileExists(file)) {
        String cmd = localPaths.getValue("CHMOD_PATH") + " " + permission + " " + "'" + file + "'";
        SSHSetupUtil.runCmdOnLocalNodeHelper(cmd);
      }
    }

    protected void createLocalDir(String dir) throws ClusterException, FatalException
    {
		// The directory is wrapped in single quotes, so a path containing a single quote would
		// break the command line.
		String mkDirCmd = localPaths.getValue("MKDIR_PATH") + " " + localPaths.getValue("MKDIR_ARGS") + " '" + dir + "'";
        SSHSetupUtil.runCmdOnLocalNodeHelper(mkDirCmd);
    }

    protected boolean backupRemoteConfigFile(String remoteNode, RunCommand cmd, String remoteConfig)
    {
      // The config file is moved aside to the same name plus ".ri.bak"; the result tells whether
      // the move succeeded.
      String r_command = remotePaths.getValue("MV_PATH_2") + " " + remotePaths.getValue("MV_ARGS_2") + " " + "\"" + remoteConfig + "\" " + "\"" + remoteConfig + ".ri.bak\"" ;
      return runCommandHelper(remoteNode, r_command, cmd);
    }

    protected boolean remoteFileCopy(String remoteNode, RunCommand cmd, String src, String dest)
    {
      String r_command = remotePaths.getValue("CP_PATH_2") + " " + remotePaths.getValue("CP_ARGS_2") + " " + "\"" + src + "\" " + "\"" + dest+"\"";
      return runCommandHelper(remoteNode, r_command, cmd);
    }

    protected boolean removeFile2(String remoteNode, RunCommand cmd, String file, boolean addQuote)
    {
      // addQuote lets callers pass a pattern unquoted so the remote shell can expand it.
      String rmCmd2 = remotePaths.getValue("RM_PATH_2") + " " + remotePaths.getValue("RM_ARGS_2") + " " +  (addQuote ? "\"" + file + "\"" : file);
      return runCommandHelper(remoteNode, rmCmd2, cmd);
    }

    protected boolean changeRemoteFilePermission(String node, String file, String permission, RunCommand cmd)
    {
      // CHMOD_PATH and the permission are joined with no separator, so the permission string must
      // carry its own spaces, as in " 644 ".
      String r_command = remotePaths.getValue("CHMOD_PATH") +  permission + "\"" + file +"\"";
      return runCommandHelper(node, r_command, cmd);
    }

    protected boolean r_catCmd(String remoteHost, RunCommand cmd, String file)
    {
      // The file name is not quoted here; callers must quote paths that contain spaces.
      String r_command = remotePaths.getValue("CAT_PATH") +  " " + file;
      return runCommandHelper(remoteHost, r_command, cmd);
    }

    protected boolean r_shellCmd(String remoteNode, RunCommand cmd, String src, String dest)
    {
      // Builds: shell args "echo src >> dest", appending src as a line to dest on the remote node;
      // src and dest are not quoted inside the command string.
      String r_command = remotePaths.getValue("SHELL_PATH") +" "+ remotePaths.getValue("SHELL_ARGS")+" "+ "\""+ "echo "+ src+ " >> " +dest+ "\"";
      return runCommandHelper(remoteNode, r_command, cmd);
    }

    protected boolean runCommandHelper(String remoteNode, String command, RunCommand cmd)
    {
      try{
        cmd.runCommand(command);
        return true;
      }catch(CommandException ce){
		ce.printStackTrace();
        // Only the first failure per node is kept; later failures on the same node are printed but
        // do not replace it.
        if(commandResults.get(remoteNode) == null)   
		  commandResults.put(remoteNode, command);
        if(commandExceptions.get(remoteNode) == null)
		  commandExceptions.put(remoteNode, ce);
        return false;
      }
    }

    protected boolean createRemoteDir(String remoteNode, RunCommand cmd, String remoteDir)
    {
      String mkDirCmd = remotePaths.getValue("MKDIR_PATH") + " "+ remotePaths.getValue("MKDIR_ARGS") + " " +  "\"" + remoteDir + "\"" ;
      return runCommandHelper( remoteNode, mkDirCmd,cmd);
    }

   protected void processSSHException(Exception e, String note, boolean addException, String sshDir)
        throws SSHSetupException
    {
      OiiolTextLogger.appendException(e);
      // The error is recorded under the key "LocalHost" next to any remote failures already
      // collected, and the method always ends by throwing.
      commandResults.put("LocalHost", note);
      commandExceptions.put("LocalHost", new CommandException("LocalHost", e.getMessage(), addException ? e : null));
      throw new SSHSetupException("PROV-16011", commandResults, commandExceptions);
    }

   protected void throwException() throws SSHSetupException
   {
      // Any recorded command, even from one node, fails the whole setup with every per-node result
      // attached.
      if(commandResults.size() >= 1)
		throw new SSHSetupException("PROV-16011", commandResults, commandExceptions);
   }

   protected void throwExceptionForUndo() throws UndoSSHSetupException
   {
    // Same rule as throwException, but it raises the undo exception type for callers that remove
    // equivalence.
    if(commandResults.size() >= 1)
		throw new UndoSSHSetupException("PROV-16011", commandResults, commandExceptions);
   }
 }
