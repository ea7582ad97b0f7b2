/*
 * Sets up key-based SSH logins for an SSH2-style layout, in which each account keeps a `.ssh2`
 * directory with an `identity` key pair, an `identification` file of `IdKey` lines and an
 * `authorization` file of `Key` lines. `initialize` must run first, because it derives the local
 * and remote paths that every other method reads from the shared inherited fields.
 * `setUpSSHFromLocal` makes a local key pair, registers it locally, fetches host keys and then
 * pushes the local public key to each other host. `setupN2NConnectivity` instead generates keys on
 * every host, gathers their public keys and host keys locally, and copies them and one merged
 * authorization file back out with scp. Some loops are bounded by `connectionCount` and others by
 * `remoteHosts.length`.
 */
package oracle.sysman.prov.ssh;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

public class TectiaSSHSetup extends BaseSSHSetup
{
	/**
	 * Directories holding one public host key per host, named `key_<port>_<host>.pub`.
	 * `generateHostKeys` fills the local one and `updateHostkeys` copies its contents into the
	 * remote one.
	 */
	private String localHostKeysDir			=null;
	private String remoteHostKeysDir		=null;

	public TectiaSSHSetup(SSHSetupInfo info) throws SSHSetupException,FatalException
	{
		super(info);
	}

	/**
	 * Calls the superclass first, then derives every `.ssh2` path from `remoteHome`,
	 * `remotePaths`, `localPaths` and the local SSH directory.
	 */
	protected void initialize() throws SSHSetupException
	{
		super.initialize();

		// Aborts before any file is touched when `SSHSetupUtil.isTectiaServer` returns false for
		// the remote hosts on `sshPort`.
		if( !SSHSetupUtil.isTectiaServer(info.getRemoteHosts(), sshPort) )
		{
			throw new SSHSetupException("Different type of ssh daemon running on the machines");
		}

		// A null or empty local directory falls back to `<home>/.ssh2`. This must happen before
		// the local paths below are built from it; for example, home `/home/u` gives
		// `/home/u/.ssh2/identity.pub` in native form.
		if(info.getLocalSshDir()==null || info.getLocalSshDir().equals(""))
		{
			info.setLocalSshDir(SSHSetupUtil.getNativePath(info.getHome(),".ssh2"));
		}

		remoteSSHDir 		= SSHSetupUtil.getNativePath(remoteHome,".ssh2");
		identification 		= SSHSetupUtil.getNativePath(remoteSSHDir,"identification");

		remotePubKey 		= SSHSetupUtil.getNativePath(remoteSSHDir,"identity.pub");
		remotePrivateKey 	= SSHSetupUtil.getNativePath(remoteSSHDir,"identity");

		localPubKey			= SSHSetupUtil.getNativePath(info.getLocalSshDir(),"identity.pub");
		localPrivateKey		= SSHSetupUtil.getNativePath(info.getLocalSshDir(),"identity");

		// The scp binary used for every copy comes from the `SCP2_PATH` entry of each side's path
		// table.
		remoteScpPath 		= remotePaths.getValue("SCP2_PATH");
		localScpPath 		= localPaths.getValue("SCP2_PATH");

		remoteHostKeysDir 	= SSHSetupUtil.getNativePath(remoteSSHDir,"hostkeys");
		localHostKeysDir 	= SSHSetupUtil.getNativePath(info.getLocalSshDir(),"hostkeys");

		remoteAuthorization	= SSHSetupUtil.getNativePath(remoteSSHDir,"authorization");
		localAuthorization	= SSHSetupUtil.getNativePath(info.getLocalSshDir(),"authorization");
	}

	/**
	 * Order matters. Remote keys must exist before `setupSSHKeys` reads each remote
	 * `identity.pub`. Host keys must be fetched locally before `updateHostkeys` ships them. The
	 * authorization file built by `setupSSHKeys` is what `updatePublickeys` sends.
	 */
	protected void setupN2NConnectivity() throws FatalException,ClusterException
	{
		sshKeyGen();
		setupSSHKeys();
		generateHostKeys();
		updateHostkeys();
		updatePublickeys();
	}

	public void establishConnectionAsUser() throws SSHSetupException,ClusterException,FatalException
	{
	}

	/**
	 * Generates the local pair before writing the `authorization` and `identification` lines that
	 * name it. The loop skips the entry equal to `localFQDN` and runs only over the first
	 * `connectionCount` hosts.
	 */
	protected void setUpSSHFromLocal() throws SSHSetupException,ClusterException,FatalException
	{
		generateKeys();

		addToAuthorizationFile();

		addToIdentificationFile();

		generateHostKeys();

		String[] remoteHosts = info.getRemoteHosts();

		for(int j=0; j<connectionCount; ++j)
		{
			if(!remoteHosts[j].equals(localFQDN))
			{
				performRemoteSSHSetup(remoteHosts[j]);
			}
		}
	}

	/**
	 * For each host this runs a chain of steps, each only if the previous `runCommandHelper` call
	 * returned true: remove the old public and private key, run keygen with the no-passphrase
	 * arguments, then rewrite `identification`. A failure stops the chain for that host only; the
	 * loop goes on to the next host.
	 */
	protected void sshKeyGen()
	{
		RunCommand  cmd   		 = null;
		String		r_command	 = null;
		String[]	remoteHosts  = info.getRemoteHosts();
		String 		username 	 = info.getUsername();
		String 		password 	 = info.getPassword();

		for(int i=0; i<connectionCount; ++i)
		{
			OiiolTextLogger.appendText("Creating keys on remote Host "+remoteHosts[i]);
			OiiolTextLogger.appendText("to setup SSH on Host "+remoteHosts[i]);
			cmd 		= new RunCommand(remoteHosts[i], username, password, sshPort, true, true);
			r_command 	= remotePaths.getValue("RM_PATH")+" "+remotePubKey;

			if( runCommandHelper(remoteHosts[i], r_command, cmd) )
			{
				r_command = remotePaths.getValue("RM_PATH")+" "+remotePrivateKey;

				if( runCommandHelper(remoteHosts[i], r_command, cmd) )
				{
					r_command = remotePaths.getValue("SSH2_KEYGEN_PATH")+" "+remotePaths.getValue("SSH2_KEYGEN_ARGS")+" "+remotePaths.getValue("SSH2_KEYGEN_ARGS_NO_PASSPHRASE")+" "+"\""+remotePrivateKey+"\"";

					if( runCommandHelper(remoteHosts[i], r_command, cmd) )
					{
						// The `>` redirect replaces the remote `identification` file with the
						// single line `IdKey identity`.
						r_command = remotePaths.getValue("SHELL_PATH")+" "+remotePaths.getValue("SHELL_ARGS")+" "+"\""+"echo IdKey "+OiixPathOps.getFileName(remotePrivateKey)+" > "+identification+"\"";

						runCommandHelper(remoteHosts[i], r_command, cmd);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the local authorization file from scratch after backing it up. It first adds the
	 * local key's own `Key` line. For each host it then stores that host's public key as
	 * `identity.<host>.ssh2.pub` and appends a matching `Key` line; for example, host `node1`
	 * gives `Key identity.node1.ssh2.pub`.
	 */
	protected void setupSSHKeys() throws ClusterException,FatalException
	{
		String		pubKeySSH2	= null;
		if((new File(localAuthorization)).exists())
			SSHSetupUtil.backupAndDeleteFile(localAuthorization,true);

		String[] remoteHosts = info.getRemoteHosts();
		String 	 localSshDir = info.getLocalSshDir();
		// Copy to authorization file

        String appendCmd = localPaths.getValue("SHELL_PATH")+" "+localPaths.getValue("SHELL_ARGS")+" "+"\"" +"echo Key " + OiixPathOps.getFileName(localPubKey) + " >> " +  localAuthorization + "\"";
        SSHSetupUtil.runCmdOnLocalNodeHelper(appendCmd);

		for(int i=0; i<connectionCount; ++i)
		{

			pubKeySSH2 = SSHSetupUtil.getNativePath(localSshDir,"identity." + remoteHosts[i]+".ssh2.pub");

			if((new File(pubKeySSH2)).exists())
				SSHSetupUtil.backupAndDeleteFile(pubKeySSH2,true);

			// The local host's key is copied with `cat` on this machine instead of being read over
			// SSH.
			if(remoteHosts[i].equals(localFQDN))
				copyPublicKeyInLocal(pubKeySSH2);
			else
				copyPublicKey(remoteHosts[i],pubKeySSH2);

			// Copy to authorization file

            appendCmd = localPaths.getValue("SHELL_PATH")+" "+localPaths.getValue("SHELL_ARGS")+" "+"\"" +"echo Key " + OiixPathOps.getFileName(pubKeySSH2) + " >> " +  localAuthorization + "\"";
            SSHSetupUtil.runCmdOnLocalNodeHelper(appendCmd);

		}
	}

	/**
	 * Reads the remote `identity.pub` with `cat` over SSH and writes the captured output to
	 * `newName`. Returns false without writing when the `cat` command fails.
	 */
	protected boolean copyPublicKey(String remoteHost,String newName)
	{
		RunCommand	cmd = new RunCommand(remoteHost, info.getUsername(), info.getPassword(), sshPort, true, true);

		if( !r_catCmd(remoteHost, cmd, "\""+remotePubKey+"\"" ))
		{
			return false;
		}

		SSHSetupUtil.writeStringToFile(newName,cmd.getOutput(),false);

		return true;
	}

	/**
	 * Uses `>>`, so the result is a plain copy only because `setupSSHKeys` has already backed up
	 * and deleted `newName`.
	 */
	protected void copyPublicKeyInLocal(String newName) throws ClusterException,FatalException
	{
		//cat localPubKey >> newName
		String command = localPaths.getValue("CAT_PATH")+" "+localPubKey+" >> "+newName;

        SSHSetupUtil.runCmdOnLocalNodeHelper(command);
	}

	/**
	 * Fetches `hostkey.pub` from `SSH2_HOST_KEY_LOC` on every listed host, including the local
	 * one, into `localHostKeysDir`. `File.mkdir` creates only the last path level. The file name
	 * carries the port; for example, port 22 and host `node1` give `key_22_node1.pub`. An existing
	 * file is backed up and deleted first.
	 */
	protected void generateHostKeys()
	{
		RunCommand  cmd 		= null;
		String		hostkeyFileName = null;
		String		hostKeyFile		= null;
		File		fHostKeys 		= new File(localHostKeysDir);

		if(!fHostKeys.exists())
		{
			fHostKeys.mkdir();
		}

		String[] remoteHosts = info.getRemoteHosts();
		String	 username 	 = info.getUsername();
		String	 password 	 = info.getPassword();

		for(int i=0; i<remoteHosts.length; ++i)
		{
			hostkeyFileName 	= "key_"+String.valueOf(sshPort)+"_"+remoteHosts[i]+".pub";
			hostKeyFile		= SSHSetupUtil.getNativePath(localHostKeysDir,hostkeyFileName);
			if((new File(hostKeyFile)).exists())
				SSHSetupUtil.backupAndDeleteFile(hostKeyFile,false);

			cmd = new RunCommand(remoteHosts[i], username, password, sshPort, true, true);

			if(r_catCmd(remoteHosts[i],cmd,"\""+SSHSetupUtil.remotePublicKey(remotePaths.getValue("SSH2_HOST_KEY_LOC"),"hostkey.pub")+"\"" ))
				SSHSetupUtil.writeStringToFile(hostKeyFile,cmd.getOutput(),false);
		}
	}

	/**
	 * For each non-local host, creates the remote hostkeys directory and then copies every host's
	 * key file into it. The scp runs as a local command with
	 * `-oAllowedAuthentications="password"`, which limits it to password login; `-p` keeps file
	 * times and modes.
	 */
	protected void updateHostkeys() throws ClusterException,FatalException
	{
		RunCommand  cmd = null;
		String		hostKeyFile = null;

		String[] remoteHosts = info.getRemoteHosts();
		String	 username 	 = info.getUsername();
		String	 password 	 = info.getPassword();

		for(int i=0; i<remoteHosts.length; ++i)
		{
			if(remoteHosts[i].equals(localFQDN))
				continue;

			cmd = new RunCommand(remoteHosts[i], username, password, sshPort, true, true);

			if(createRemoteDir(remoteHosts[i],cmd,remoteHostKeysDir))
			{
				for(int j=0; j<remoteHosts.length; ++j)
				{
					hostKeyFile = SSHSetupUtil.getNativePath(localHostKeysDir,"key_"+String.valueOf(sshPort)+"_"+remoteHosts[j]+".pub");

					String scpCommand;
					cmd = new RunCommand(localFQDN, username, password, sshPort, true, true);

					scpCommand = localScpPath+" "+"-oAllowedAuthentications=\"password\" -q -p"+" "+hostKeyFile+" "+username+"@"+remoteHosts[i]+":"+remoteHostKeysDir;

					runCommandHelper(localFQDN, scpCommand, cmd);
				}
			}
		}
	}

	/**
	 * The local variables `localPubKey` and `remotePubKey` shadow the fields of the same name
	 * inside this method.
	 */
	protected void updatePublickeys() throws ClusterException,FatalException
	{
		RunCommand  cmd 		= null;
		String		localPubKey		= null;
		String		remotePubKey	= null;

		String[] remoteHosts = info.getRemoteHosts();
		String	 username 	 = info.getUsername();
		String	 password 	 = info.getPassword();
		String	 localSshDir = info.getLocalSshDir();

		// copy the collected public keys and the authorization file to each remote node

		for(int i=0; i<remoteHosts.length; ++i)
		{
			if(remoteHosts[i].equals(localFQDN))
				continue;

			// For each collected key, the remote copy is saved as `.ri.bak` and removed, and then
			// the local file is copied into the remote `.ssh2`. The authorization file is handled
			// the same way after the loop, so every non-local host ends with the merged list.
			for(int j=0; j<connectionCount; ++j)
			{
				localPubKey 	= SSHSetupUtil.getNativePath(localSshDir,"identity." + remoteHosts[j]+".ssh2.pub");
				remotePubKey 	= SSHSetupUtil.getNativePath(remoteSSHDir,"identity." + remoteHosts[j]+".ssh2.pub");

				cmd = new RunCommand(remoteHosts[i], username, password, sshPort, true, true);

				backUpDeleteOldKeys(remoteHosts[i],remotePubKey,cmd);

				// Copy the public key to the remote node

				String scpCommand;

				cmd = new RunCommand(localFQDN, username, password, sshPort, true, true);

				scpCommand = localScpPath+" "+"-oAllowedAuthentications=\"password\" -q -p"+" "+localPubKey+" "+username+"@"+remoteHosts[i]+":"+remoteSSHDir;

				runCommandHelper(localFQDN, scpCommand, cmd);
			}
			cmd = new RunCommand(remoteHosts[i], username, password, sshPort, true, true);

			backUpDeleteOldKeys(remoteHosts[i],remoteAuthorization,cmd);

			//Copy authorization file

			cmd = new RunCommand(localFQDN, username, password, sshPort, true, true);

			String scpCommand;

			scpCommand = localScpPath+" "+"-oAllowedAuthentications=\"password\" -q -p"+" "+localAuthorization+" "+username+"@"+remoteHosts[i]+":"+remoteSSHDir;

			runCommandHelper(localFQDN, scpCommand, cmd);

		}
	}

	/**
	 * Pushes the local public key to one host. It creates the remote `.ssh2`, removes any old
	 * `identity.<localFQDN>.ssh2.pub`, and rewrites that file line by line from the local key. It
	 * then makes sure the remote authorization file names that file, and fixes permissions. Any
	 * failing step returns without raising an error.
	 */
	protected void performRemoteSSHSetup(String remoteNode)
	{
		RunCommand	cmd = new RunCommand(remoteNode, info.getUsername(), info.getPassword(), sshPort, true, true);

		if( !createRemoteDir(remoteNode,cmd,remoteSSHDir) )
		{
			return;
		}

		String r_pub     	= "identity."+localFQDN+".ssh2"+".pub";
		String r_pub_key 	= SSHSetupUtil.getNativePath(remoteSSHDir,r_pub);

		if( !removeFile2(remoteNode, cmd, r_pub_key, true) )
		{
			return;
		}

		String[]	pubKeySSH2 = null;
		try
		{
			pubKeySSH2 = SSHSetupUtil.readFile(localPubKey);
		}
		catch( CommandException e )
		{
			// A read failure is recorded under `LocalHost` in `commandResults` and
			// `commandExceptions` instead of being thrown. `pubKeySSH2` stays null, so the check
			// below ends the method.
			commandResults.put("LocalHost",  "Read File "+localPubKey);
			commandExceptions.put("LocalHost", new CommandException("LocalHost", e.getMessage()));
		}

		if( pubKeySSH2==null )
		{
			return;
		}

		for( int i=0; i<pubKeySSH2.length; ++i )
		{
			// Lines starting with `Comment` are left out of the copied key.
			if(!pubKeySSH2[i].startsWith("Comment"))
			{
				if( !r_shellCmd(remoteNode, cmd, pubKeySSH2[i], r_pub_key) )
				{
					return;
				}
			}
		}

		// backup remote authorization and don't remove: the key is added to what it holds
		if( !remoteFileCopy(remoteNode, cmd, remoteAuthorization, remoteAuthorization+".ri.bak") )
		{
			return;
		}

		String r_command = remotePaths.getValue("CAT_PATH")+" "+"\""+remoteAuthorization+"\"";

		String	str		= "Key "+OiixPathOps.getFileName(r_pub_key);

		// Java precedence groups this as `(cat succeeded && line found) || write line`.
		// `r_shellCmd` runs only when the `cat` command fails or the `Key` line is absent, which
		// keeps the line from being added twice.
		if(runCommandHelper(remoteNode, r_command, cmd) && cmd.getOutput().indexOf(str)!=-1 ||
		   r_shellCmd(remoteNode, cmd, str, remoteAuthorization))
		{
			changeRemoteSSHPermissions(remoteNode,remoteAuthorization,remoteHome,remoteSSHDir,cmd);
		}
		else
		{
			return;
		}
	}

	/**
	 * Reuses an existing key pair unless `isOflag` is set. With the flag and both files present,
	 * both are backed up. Otherwise both are deleted, and `File.delete` just returns false for a
	 * missing file, so a lone half of a pair is cleared. A null passphrase selects the
	 * no-passphrase arguments; otherwise the passphrase is placed on the keygen command line.
	 */
	protected void generateKeys() throws SSHSetupException,FatalException,ClusterException
	{
		File privateKeyFile = new File(localPrivateKey);
		File pubKeyFile = new File(localPubKey);

		if(privateKeyFile.exists() && pubKeyFile.exists() && !info.isOflag())
		{
			OiiolTextLogger.appendText("User selected : no, using Old keys");
		}
		else
		{
			if(info.isOflag())
				OiiolTextLogger.appendText("User selected : yes, generating new Keys");
			else
				OiiolTextLogger.appendText("Public, Private keys don't exist, generating new Keys");

			if(privateKeyFile.exists() && pubKeyFile.exists() && info.isOflag())
			{
				SSHSetupUtil.backupAndDeleteFile(localPrivateKey,true);
				SSHSetupUtil.backupAndDeleteFile(localPubKey,true);
			}
			else
			{
				privateKeyFile.delete();pubKeyFile.delete(); // case when one of the files is missing
			}

			OiiolTextLogger.appendText( "[" + localHost + "]" );

			OiiolTextLogger.appendText("Generating new keys");

			try
			{
				String cmd, args=null;

				if(null == info.getPassphrase())
				{
					args = localPaths.getValue("SSH2_KEYGEN_ARGS")+" "+localPaths.getValue("SSH2_KEYGEN_ARGS_NO_PASSPHRASE");
				}
				else
				{
					args = localPaths.getValue("SSH2_KEYGEN_ARGS")+" " + localPaths.getValue("SSH2_KEYGEN_ARGS_PASSPHRASE") + " "+ info.getPassphrase();
				}

				cmd = localPaths.getValue("SSH2_KEYGEN_PATH")+" "+args+" "+"\""+localPrivateKey+"\"";

				SSHSetupUtil.runCmdOnLocalNodeHelper(cmd);
			}
			catch(Exception e)
			{
				// Any exception from keygen goes to `processSSHException` with the local SSH
				// directory instead of leaving the method.
				processSSHException(e,"Key Generation",false, info.getLocalSshDir());
			}
		}
	}

	/**
	 * The directory and `hostkeys` get mode 755, the public key 644 and the private `identity`
	 * 600.
	 */
	protected void setPermissionsOnSshDir(String dir) throws FatalException,ClusterException
	{
		changePermission(dir,null,"755");
		changePermission(dir,"identity.pub","644");
		changePermission(dir,"hostkeys","755");
		changePermission(dir,"identity","600");
	}

	protected void changePermissionOnSSH() throws ClusterException,FatalException
	{
	    // The home path is single-quoted so spaces survive the shell.
	    String l_command = localPaths.getValue("CHMOD_PATH")+" 755 '"+info.getHome()+"'";

	    SSHSetupUtil.runCmdOnLocalNodeHelper(l_command);

		setPermissionsOnSshDir( OiixPathOps.getStandardForm( info.getLocalSshDir() ) );
	}

	/**
	 * Writes to the local file only when home is shared or the user is the same. With `isOflag`
	 * set, an existing file is backed up first, and `isNoDelete` is passed through to
	 * `backupAndDeleteFile`.
	 */
	protected void addToAuthorizationFile() throws SSHSetupException
	{
		if(sharedHome || sameUser)
		{
			if(((new File(localAuthorization)).exists()) && info.isOflag())
			{
				SSHSetupUtil.backupAndDeleteFile(localAuthorization,info.isNoDelete());
			}

			try
			{
				OiixFileOps.appendLine(localAuthorization,"Key "+OiixPathOps.getFileName(localPubKey));
			}
			catch(IOException e)
			{
				processSSHException(e,"Append authorization",true, info.getLocalSshDir());
			}
		}
	}

	/**
	 * The local variable `identification` shadows the field of the same name and points at the
	 * local `.ssh2`. `IdKey identity` is appended only when no line equals it exactly. If reading
	 * fails, the error is recorded, `contents` stays null, and the line is appended.
	 */
	private void addToIdentificationFile() throws SSHSetupException
	{
		String identification = SSHSetupUtil.getNativePath(info.getLocalSshDir(),"identification");

		if( (new File(identification)).exists() && info.isOflag() )
			SSHSetupUtil.backupAndDeleteFile(identification,info.isNoDelete());

		try
		{
			String  	str 		= "IdKey "+OiixPathOps.getFileName(localPrivateKey);
			String[] 	contents 	= null;

			try
			{
				contents=SSHSetupUtil.readFile(identification);
			}
			catch( CommandException e )
			{
				commandResults.put("LocalHost",  "Read File "+identification);
				commandExceptions.put("LocalHost", new CommandException("LocalHost", e.getMessage()));
			}

			boolean		idFound = false;

			if(null!=contents)
			{
				for( int i=0; i<contents.length; ++i)
				{
					if(str.equals(contents[i]))
					{
						idFound=true;
					}
				}
			}
			if( ! idFound )
				OiixFileOps.appendLine(identification,str);

		}
		catch(IOException e)
		{
			processSSHException(e,"Append identification",true, info.getLocalSshDir());
		}
	}

	/**
	 * Copies `keyFile` to `keyFile.ri.bak`, then force-removes it. Neither result is checked, so
	 * the remove runs even when the copy fails.
	 */
	private void backUpDeleteOldKeys(String remoteNode, String keyFile,RunCommand cmd)
	{
		String r_command = null;

		r_command = remotePaths.getValue("CP_PATH")+" "+remotePaths.getValue("CP_ARGS_2")+" "+keyFile+" "+keyFile+".ri.bak";

		runCommandHelper(remoteNode, r_command, cmd);

		r_command = remotePaths.getValue("RM_PATH")+" "+remotePaths.getValue("RM_F_ARGS")+" "+keyFile;

		runCommandHelper(remoteNode, r_command, cmd);
	}

	/**
	 * Creates the local SSH directory with `mkdirs`, falling back to `createLocalDir` when that
	 * returns false. A `FileLockException` from validation is wrapped in `SSHSetupException`.
	 */
	protected void validateInstalledSSH() throws FatalException,ClusterException,SSHSetupException
	{
		String localSshDir = info.getLocalSshDir();
		File f = new File(localSshDir);

		if( !f.exists() )
		{
			if( !f.mkdirs() )
			{
				createLocalDir(localSshDir);
			}
		}
		try
		{
			validateRemoteHosts(info.getRemoteHosts(),info.getUsername());
		}
		catch(FileLockException fle)
		{
			throw new SSHSetupException(fle);
		}
	}

	/**
	 * An `SSHSetupException` is logged and rethrown. A false result from `validateRemoteBinaries`
	 * only skips the success message.
	 */
	private void validateRemoteHosts(String[] remoteHosts, String username) throws FileLockException,SSHSetupException
	{
		OiiolTextLogger.appendText("Validating remote binaries..");
		try
		{
			if(validateRemoteBinaries(remoteHosts, username))
			{
				OiiolTextLogger.appendText("Remote binaries check succeeded");
			}
		}
		catch(SSHSetupException e)
		{
			OiiolTextLogger.appendText(e.getMessage());
			throw e;
		}
	}

	/**
	 * Runs three checks on each host through `SH_PATH`: the `TRUE` command, then the `CMD2`
	 * pattern filled in for the host key file, then for the keygen binary. If `runCommandHelper`
	 * returns false, the method returns false and checks no further hosts. A nonzero exit code
	 * throws, naming the missing item and host.
	 */
	protected boolean validateRemoteBinaries(String[] remoteHosts, String username) throws SSHSetupException
	{
		RunCommand	cmd = null;
		String remoteHostKey = null;

		String password		=info.getPassword();
		String shPath		=remotePaths.getValue("SH_PATH");
		String shArgs		=remotePaths.getValue("SH_ARGS");
		String sshKeygen	=remotePaths.getValue("SSH2_KEYGEN_PATH");
		String hostKeyLoc	=remotePaths.getValue("SSH2_HOST_KEY_LOC");
		// `cmd2` starts as the `TRUE` command for the shell check and is reused for the formatted
		// checks.
		String cmd2			=remotePaths.getValue("TRUE"), cmd2Value=remotePaths.getValue("CMD2");

		String h_cmd		=shPath+" "+shArgs+" "+"'"+cmd2+"'";

		OiiolTextLogger.appendText("shPath = "+shPath+" shArgs = "+shArgs+" sshKeygen = "+sshKeygen+" hostKeyLoc = "+hostKeyLoc+
									" hostKeyPub = "+"hostkey.pub"+" cmd2 = "+cmd2+" cmd2Value = "+cmd2Value+" h_cmd = "+h_cmd);

		for(int i=0; i<remoteHosts.length; ++i)
		{
			cmd = new RunCommand(remoteHosts[i], username, password, sshPort);
			//Check for Shell Existence
			OiiolTextLogger.appendText("Checking SH args");
			OiiolTextLogger.appendText("Command "+h_cmd);

			if(runCommandHelper(remoteHosts[i], h_cmd, cmd))
			{
				if(cmd.getExitCode()!=0)
				{
					throw new SSHSetupException("Existence check failed for "+shPath+" on node: "+remoteHosts[i]);
				}
			}
			else
			{
				return false;
			}
			//Check host key exists

			cmd 		   = new RunCommand(remoteHosts[i], username, password, sshPort);

			remoteHostKey  = SSHSetupUtil.remotePublicKey(hostKeyLoc,"hostkey.pub");
			// `MessageFormat` fills placeholders `{0}` to `{4}` with empty, the host key path,
			// empty, empty and `-f`.
			cmd2 		   = MessageFormat.format(cmd2Value, "", remoteHostKey, "", "","-f");
			h_cmd		   = shPath+" "+shArgs+" "+"'"+cmd2+"'";

			OiiolTextLogger.appendText("Checking hostkey");
			OiiolTextLogger.appendText("Command "+h_cmd);

			if(runCommandHelper(remoteHosts[i], h_cmd, cmd))
			{
				if(cmd.getExitCode() != 0)
				{
					throw new SSHSetupException("Unable to find "+remoteHostKey+" on node: "+remoteHosts[i]);
				}
			}
			else
			{
				return false;
			}
			//Check ssh-keygen exists

			cmd 		   = new RunCommand(remoteHosts[i], username, password, sshPort);
			cmd2 		   = MessageFormat.format(cmd2Value, "", sshKeygen, "", "","-f");
			h_cmd		   = shPath+" "+shArgs+" "+"'"+cmd2+"'";

			OiiolTextLogger.appendText("Checking ssh keygen");
			OiiolTextLogger.appendText("Command "+h_cmd);

			if(runCommandHelper(remoteHosts[i], h_cmd, cmd))
			{
				if(cmd.getExitCode() != 0)
				{
					throw new SSHSetupException("Unable to find "+sshKeygen+" on node: "+remoteHosts[i]);
				}
			}
			else
			{
				return false;
			}
		}
		return true;
	}
}
