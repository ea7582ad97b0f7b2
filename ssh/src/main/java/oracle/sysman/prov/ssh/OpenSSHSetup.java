/*
 * Sets up passwordless OpenSSH logins between the local host and a list of remote hosts, building
 * on BaseSSHSetup's paths, helpers and per-host error maps. initialize derives every local and
 * remote .ssh file path and picks RSA or DSA, and each later method reads those fields.
 * setUpSSHFromLocal generates a local key pair with JSch, writes the local authorized_keys and
 * config, pushes the public key to each remote host, then builds known_hosts. setupN2NConnectivity
 * instead generates keys on each remote host, gathers their public keys locally, builds
 * known_hosts and copies both files back to every host. Most per-host failures are stored in
 * commandResults and commandExceptions and the loop moves on, while the validate methods throw
 * SSHSetupException.
 */
package oracle.sysman.prov.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixFileOps;
import oracle.sysman.oii.oiix.OiixFunctionOps;
import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixUtil;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.CommandException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/**
 * Class to deal with OpenSSH setup
 */
public class OpenSSHSetup extends BaseSSHSetup
{
    /**
     * Local known_hosts path: generateHostKeys writes remote host entries to it, updateHostkeys
     * appends the local host key, and updatePublickeys copies it to each remote host.
     */
    private String localKnownHosts = null;

    /**
     * Destination path on each remote host for the copy of the local known_hosts made by
     * updatePublickeys.
     */
    private String remoteKnownHosts = null;

    /**
     * Local ssh client config path, written by addToConfigFile and copied by copyKeys and
     * performRemoteSSHSetup.
     */
    private String config = null;

    public OpenSSHSetup(SSHSetupInfo info) throws SSHSetupException
    {
        super(info);
    }

    /**
     * Fills the path fields that every other method reads, so it has to run before them.
     * remoteHome, remotePaths and localPaths are read only after super.initialize() returns.
     */
    protected void initialize() throws SSHSetupException
    {
        super.initialize();

        // With no local .ssh directory given, it defaults to <home>/.ssh in native form, e.g. home
        // /home/u gives /home/u/.ssh.
        if (OiixUtil.isNullOrBlank(info.getLocalSshDir(), true)) {
            info.setLocalSshDir(SSHSetupUtil.getNativePath(info.getHome(), ".ssh"));
        }

        String localSshDir = info.getLocalSshDir();

        remoteSSHDir = SSHSetupUtil.getNativePath(remoteHome, ".ssh");
        // RSA key names are set here first and then set again below once authType is known.
        remotePubKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_rsa.pub");
        remotePrivateKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_rsa");
        // The scp binary location comes from the remote path table, not from a fixed path.
        remoteScpPath = remotePaths.getValue("SCP_PATH");
        remoteKnownHosts = SSHSetupUtil.getNativePath(remoteSSHDir, "known_hosts");
        remoteAuthorization = SSHSetupUtil.getNativePath(remoteSSHDir, "authorized_keys");
        identification = SSHSetupUtil.getNativePath(remoteSSHDir, "identification");
        // The config path is local only; the remote config path is built separately in
        // performRemoteSSHSetup.
        config = SSHSetupUtil.getNativePath(localSshDir, "config");

        localAuthorization = SSHSetupUtil.getNativePath(localSshDir, "authorized_keys");
        localKnownHosts = SSHSetupUtil.getNativePath(localSshDir, "known_hosts");
        localScpPath = localPaths.getValue("SCP_PATH");
        localPubKey = SSHSetupUtil.getNativePath(localSshDir, "id_rsa.pub");
        localPrivateKey = SSHSetupUtil.getNativePath(localSshDir, "id_rsa");

	// The key algorithm comes from the JVM system property oracle.sysman.prov.ssh.ssh_auth_algo.
	authType = System.getProperty("oracle.sysman.prov.ssh.ssh_auth_algo");

        // The comparison is case-sensitive, so any value other than exactly "RSA" or "DSA" falls
        // back to RSA, e.g. null, "" or "rsa". The null check has to come before equals.
        if (((authType == null) || (authType.equals("") == true)) ||
            !(("RSA".equals(authType) == true) || ("DSA".equals(authType) == true))) {
	    authType = "RSA";
        }


	// RSA keeps the id_rsa names set above, and DSA switches all four key paths to id_dsa names.
	// validateProtocolVersion can later replace these with the identity names.
	if (authType.equals ("RSA") == true) {
		localPubKey = SSHSetupUtil.getNativePath(localSshDir, "id_rsa.pub");
        	localPrivateKey = SSHSetupUtil.getNativePath(localSshDir, "id_rsa");
        	remotePubKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_rsa.pub");
        	remotePrivateKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_rsa");
	}
	else 
        {
      		localPubKey = SSHSetupUtil.getNativePath(localSshDir, "id_dsa.pub");
     		localPrivateKey = SSHSetupUtil.getNativePath(localSshDir, "id_dsa");
		remotePubKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_dsa.pub");
     	        remotePrivateKey = SSHSetupUtil.getNativePath(remoteSSHDir, "id_dsa");
	}
    }

    /**
     * Does nothing unless both an as-user and a separate ssh local directory are set. It then
     * hands the local .ssh directory to that user with chown.
     */
    public void establishConnectionAsUser() throws SSHSetupException, ClusterException,
            FatalException
    {
        String sshLocalDir = info.getSshLocalDir();
        String localSshDir = info.getLocalSshDir();

        if (info.getAsUser() != null && sshLocalDir != null) {
            String homeD = OiixPathOps.getNativeForm(info.getHome());
            File fp = new File(sshLocalDir);
            // Compares the parent of sshLocalDir with home, both in native form. With home
            // /home/u, sshLocalDir /home/u/.ssh has parent /home/u and is left alone, while
            // /tmp/x/.ssh has parent /tmp/x and is rebuilt.
            String sshLocalDir_Parent = OiixPathOps.getNativeForm(fp.getParent());
            OiiolTextLogger.appendText("Home Dir : " + homeD + " sshLocalDir_Parent " + sshLocalDir_Parent);

            // ssh local dir outside the home: recreate it with copies of the keys
            if (info.getAsUser() != null && !sshLocalDir_Parent.equals(homeD)) {
                String localDirStd = OiixPathOps.getStandardForm(sshLocalDir);
                File fSshLocalDir = new File(sshLocalDir);
                // Deletes any existing directory recursively, so afterwards it holds only the
                // freshly copied files.
                if (fSshLocalDir.exists()) {
                    OiixFileOps.recdelete(fSshLocalDir);
                }
                // If mkdirs fails, createLocalDir from the base class is used instead.
                if (!fSshLocalDir.mkdirs()) {
                    createLocalDir(localDirStd);
                }
                // copyKeys reads localPrivateKey and the other path fields, so initialize must
                // already have set them.
                copyKeys();
                // Sets modes on both the copy directory and the original local .ssh directory.
                setPermissionsOnSshDir(localDirStd);
                setPermissionsOnSshDir(OiixPathOps.getStandardForm(localSshDir));
            }

            if (info.getAsUserGrp() == null) {
                info.setAsUserGrp("");
            }

            // hand the local .ssh dir over to the target user
            String localDirStd = OiixPathOps.getStandardForm(localSshDir);
            // Builds "<chown> -R '<user>' '<dir>'" with both values passed through shellQuote and
            // runs it on the local node.
            String l_command = localPaths.getValue("CHOWN_PATH") + " -R " + shellQuote(info.getAsUser()) + " "
                    + shellQuote(localDirStd);
            SSHSetupUtil.runCmdOnLocalNodeHelper(l_command);
        }
    }

    /**
     * Copies the local private key, public key, authorized_keys, known_hosts and config into
     * sshLocalDir under fixed file names.
     */
    private void copyKeys() throws SSHSetupException
    {
        String localDirStd = OiixPathOps.getStandardForm(info.getSshLocalDir());
        String identityCopy = SSHSetupUtil.getNativePath(localDirStd, "id_rsa");
        String identityPubCopy = SSHSetupUtil.getNativePath(localDirStd, "id_rsa.pub");
        String authKeysCopy = SSHSetupUtil.getNativePath(localDirStd, "authorized_keys");
        String knownHostsCopy = SSHSetupUtil.getNativePath(localDirStd, "known_hosts");
        String configCopy = SSHSetupUtil.getNativePath(localDirStd, "config");

        // All five copies share one try block, so the first failure skips the copies after it. The
        // exception goes to processSSHException together with sshLocalDir.
        try {
            OiixFileOps.copyFile(localPrivateKey, identityCopy, true, false);
            OiixFileOps.copyFile(localPubKey, identityPubCopy, true, false);
            OiixFileOps.copyFile(localAuthorization, authKeysCopy, true, false);
            OiixFileOps.copyFile(localKnownHosts, knownHostsCopy, true, false);
            OiixFileOps.copyFile(config, configCopy, true, false);
        } catch (Exception e) {
            processSSHException(e, "Unable to copy files to sshlocalDir", false, info.getSshLocalDir());
        }
    }

    // new sequence of actions to set up N 2 N connectivity from the local host -> local host + all
    // the remote hosts
    protected void setUpSSHFromLocal() throws SSHSetupException, ClusterException,
            FatalException
    {
        // The order matters. Keys must exist before addToAuthorizationFile appends localPubKey,
        // and config must be written before performRemoteSSHSetup copies it to the remote hosts.
        generateKeys();

        addToAuthorizationFile();
        addToConfigFile();

        String[] remoteHosts = info.getRemoteHosts();
        // Copy keys on to remote hosts
        for (int j = 0; j < connectionCount; j++) {
            performRemoteSSHSetup(remoteHosts[j]);
        }

        // now generate host keys
        generateHostKeys();

    }

    /**
     * Each step consumes what the one before it made: remote keys, then the collected
     * authorized_keys, then known_hosts with remote entries, then the local host key appended.
     * Last, both finished files are copied to the hosts.
     */
    protected void setupN2NConnectivity() throws FatalException, ClusterException
    {

	sshKeyGen();

        setupSSHKeys();

        generateHostKeys();

        updateHostkeys();

        updatePublickeys();

    }

    /**
     * On each of the first connectionCount hosts, removes the old public key, then the old private
     * key, then runs ssh-keygen with an empty passphrase. Each step runs only if the step before
     * it succeeded on that host, and a failure moves on to the next host.
     */
    protected void sshKeyGen()
    {

        RunCommand cmd = null;

        String command = null;

        String[] remoteHosts = info.getRemoteHosts();

        // Generate key pair for ssh on remote machine
        for (int i = 0; i < connectionCount; i++) {

            OiiolTextLogger.appendText("Creating keys on remote Host " + remoteHosts[i]);

            OiiolTextLogger.appendText("to setup SSH on Host " + remoteHosts[i]);
           

            // A new RunCommand is made for each host and reused for all three remote commands on
            // that host.
            cmd = new RunCommand(remoteHosts[i],info.getUsername(), info.getPassword(), sshPort);

            command = remotePaths.getValue("RM_PATH") + " " + remotePubKey;

            // remove old public key on remote machine
            if (runCommandHelper(remoteHosts[i], command, cmd)) {

                command = remotePaths.getValue("RM_PATH") + " " + remotePrivateKey;

                // remove old private key on remote machine
                if (runCommandHelper(remoteHosts[i], command, cmd)) {

                    command = remotePaths.getValue("SSH_KEYGEN_PATH") + " ";
		
	
		    // The flags come from the remote path table, e.g. for RSA "<keygen> -t rsa <KEYFILE
		    // flag> <remotePrivateKey> <PASSPHRASE flag> '' -q", where '' gives an empty
		    // passphrase.
		    if(authType.equals ("DSA") == true)
		    {

                    	command = command + "-t dsa " + remotePaths.getValue("SSH_KEYGEN_ARGS_KEYFILE") + " " + remotePrivateKey + " "
                            + remotePaths.getValue("SSH_KEYGEN_ARGS_PASSPHRASE") + " " + "''"
                            + " " + "-q";
		    }
		    else 
		    {
                    	command = command + "-t rsa " + remotePaths.getValue("SSH_KEYGEN_ARGS_KEYFILE") + " " + remotePrivateKey + " " 
                           + remotePaths.getValue("SSH_KEYGEN_ARGS_PASSPHRASE") + " " + "''"
                           + " " + "-q"; 
		    }

		    // Only DSA adds " -b 1024 ", which comes after -q.
		    if (authType.equals ("DSA") == true)
			    command = command + " -b 1024 ";
                    // generate the pubkey on remote machine
                    if (!runCommandHelper(remoteHosts[i], command, cmd)) {
                        continue;
                    }
                }
            }
        }
        return;
    }

    /**
     * Builds the local authorized_keys from the public keys of the first connectionCount remote
     * hosts.
     */
    protected void setupSSHKeys() throws ClusterException, FatalException
    {

        String localtmp = null;

        String pubKeySSH2 = null;

        CopyFile copyCmd = null;

        String[] remoteHosts = info.getRemoteHosts();

        String username = info.getUsername();

        String password = info.getPassword();

        String localSshDir = info.getLocalSshDir();

        // if this is -o, backup authorized_keys
        // and null file authorized_keys
        if (new File(localAuthorization).exists()) {
            // An existing authorized_keys is passed to backupAndDeleteFile first, with the inverse
            // of the -o flag as the second argument.
            SSHSetupUtil.backupAndDeleteFile(localAuthorization, !(info.isOflag()));
        }

        // Collect the public keys of the remote machines
        for (int i = 0; i < connectionCount; i++) {
   	
		 // One CopyFile per host uses the remote scp path and the ssh port.
		 copyCmd = new CopyFile(remoteHosts[i], username, password, remoteScpPath, sshPort);

                 // make remote id_rsa|dsa.pub name
                 // on local machine as:
                 // identity.pub.<node>
            	 localtmp = SSHSetupUtil.getNativePath(localSshDir, "identity.pub." + remoteHosts[i]);
		
            	 pubKeySSH2 = SSHSetupUtil.getNativePath(localSshDir, "identity." + remoteHosts[i]+".ssh2.pub"); 
	         
                 // scp from remote machine to local machine
                 if (scpfromHelper(remotePubKey, localtmp, copyCmd, remoteHosts[i])) {

		    // generate identity.pub.<node>
                    if(!(new File(localtmp)).exists()) 
			openSSHKeyGen(pubKeySSH2,localtmp); 
		
         	

                    // append identity.pub.<node>
                    // to local file authorized_keys
                    String catcmd = localPaths.getValue("CAT_PATH") + " " + shellQuote(localtmp)
                            + " >> " + shellQuote(localAuthorization);

                    SSHSetupUtil.runCmdOnLocalNodeHelper(catcmd);

                    // remove local copy identity.pub.<node>
                    String rmCmd = SSHSetupUtil.removeCmd(shellQuote(localtmp), false, localPaths);
                    SSHSetupUtil.runCmdOnLocalNodeHelper(rmCmd);

                }
        }
        return;
    }

    /*
     * Add local host public key to local authorization file
     */
    protected void addToAuthorizationFile() throws SSHSetupException
    {

        // if this is -o, backup authorized_keys
        // and null file authorized_keys
        if (new File(localAuthorization).exists()) {
            SSHSetupUtil.backupAndDeleteFile(localAuthorization, !(info.isOflag()));
        }

        // append local pub key to local authorization file
        try {
            OiixFileOps.appendFile(localAuthorization, localPubKey);
        } catch (IOException e) {
            processSSHException(e, "Append authorized_keys", false, info.getLocalSshDir());
        }
    }

    /*
     * Generate host keys and known_hosts file entries on local host for remote hosts
     */
    protected void generateHostKeys()
    {
        RunCommand cmd = null;

        InetAddress inetAddr = null;

        String hostkey = null;

        String hostname = null;

        String fullHostname = null;

        String ip = null;

        // Entries are gathered in memory and written once after the loop. A host whose cat or name
        // lookup fails adds no lines.
        String knownHostsContent = "";

        String command = null;

        int idx = -1;

        String[] remoteHosts = info.getRemoteHosts();

        String username = info.getUsername();

        String password = info.getPassword();

        // check if local known_hosts exists
        // if exists then do the following:-
        // if -o option is used then
        // remove current known_hosts
        // and recreate entries
        // else
        // append remote hosts entries to
        // local known_hosts
        if (new File(localKnownHosts).exists()) {
            SSHSetupUtil.backupAndDeleteFile(localKnownHosts, !(info.isOflag()));
        }

        // generate host key and create
        // known_hosts local
        for (int i = 0; i < remoteHosts.length; i++) {
            cmd = new RunCommand(remoteHosts[i], username, password, sshPort);
            // The remote key path is wrapped in double quotes before it is passed to r_catCmd.
            command = "\"";
	    if(authType.equals("RSA") == true) 
		command = command + SSHSetupUtil.remotePublicKey(remotePaths.getValue("SSH_HOST_KEY_LOC"), "ssh_host_rsa_key.pub");
	    else 
		command = command + SSHSetupUtil.remotePublicKey(remotePaths.getValue("SSH_HOST_KEY_LOC"), "ssh_host_dsa_key.pub");	
            command = command + "\"";

            if (r_catCmd(remoteHosts[i], cmd, command)) {
                // The cat output is used as the host key text in both lines for this host.
                hostkey = cmd.getOutput();
                idx = -1;

                try {
                    inetAddr = InetAddress.getByName(remoteHosts[i]);
                    fullHostname = inetAddr.getHostName();

                    // If the name is not fully qualified, use the canonical name
                    // as full name, else take the short hostname from it

                    idx = fullHostname.indexOf('.');
                    // If getHostName gives "node1" (no dot), the short name is node1 and the full
                    // name comes from getCanonicalHostName, e.g. node1.example.com. If it gives
                    // "node1.example.com", the short name is node1 and the full name stays as
                    // returned.
                    if (idx == -1) {
                        hostname = fullHostname;
                        fullHostname = inetAddr.getCanonicalHostName();
                    } else {
                        // short hostname ends at the first period
                        hostname = fullHostname.substring(0, idx);
                    }

                    // This is just for debugging purposes
                    OiiolTextLogger.appendText("Hostname : " + hostname);
                    OiiolTextLogger.appendText("FullHostname : " + fullHostname);

                    ip = inetAddr.getHostAddress();
                    // Appending for logging purposes
                    OiiolTextLogger.appendText("IP address : " + ip + "\n");
                    knownHostsContent = knownHostsContent + hostname + "," + ip + " " + hostkey
                            + "\n";
                    knownHostsContent += fullHostname + " " + hostkey + "\n";
                } catch (UnknownHostException uh) {
                    // The lookup failure is only logged, and the loop goes on to the next host.
                    OiiolTextLogger.appendException(uh);
                }
            }
        }

        // append to know_hosts file
        SSHSetupUtil.writeStringToFile(localKnownHosts, knownHostsContent, true);

        return;
    }

    private void addToConfigFile()
    {
        // Any existing config is backed up and deleted first, with the inverse of the -o flag as
        // the second argument.
        if (new File(config).exists()) {
            SSHSetupUtil.backupAndDeleteFile(config, !(info.isOflag()));
        }
        // turn off X11 forwarding for all hosts
        String configContent = "Host *\n" + "ForwardX11 no\n";
        // The third argument false writes the file fresh, so config holds only the two-line "Host
        // *" block that turns off X11 forwarding.
        SSHSetupUtil.writeStringToFile(config, configContent, false);
    }

    protected void updateHostkeys()
    {

        // host public key file of the local host
        String serverPubKeyFile =  SSHSetupUtil.getNativePath(localPaths.getValue("SSH_HOST_KEY_LOC"), (authType.equals("RSA")) ? "ssh_host_rsa_key.pub" : "ssh_host_dsa_key.pub");

        // Read host keys from serverPubKeyFile and write to local known_hosts file
        try {
            // The file's lines are joined with "\n" and appended to the local known_hosts.
            String hostkey = OiixFunctionOps.implodeList(SSHSetupUtil.readFile(serverPubKeyFile),
                    "\n");
            SSHSetupUtil.writeStringToFile(localKnownHosts, hostkey, true);            
        } catch (CommandException e) {
            // A read failure is recorded under the key "LocalHost" rather than thrown, like the
            // per-host failures elsewhere.
            commandResults.put("LocalHost", "Read File " + serverPubKeyFile);
            commandExceptions.put("LocalHost", new CommandException("LocalHost", e.getMessage()));
        }

    }

    /**
     * The first loop copies authorized_keys to the first connectionCount hosts, and the second
     * copies known_hosts to every remote host. A failed scp is recorded by scptoHelper and the
     * loop moves on.
     */
    protected void updatePublickeys()
    {

        CopyFile copyCmd = null;

        String[] remoteHosts = info.getRemoteHosts();

        String username = info.getUsername();

        String password = info.getPassword();

        // make remote known_hosts
        // and authorization files
        for (int i = 0; i < connectionCount; i++) {
            copyCmd = new CopyFile(remoteHosts[i], username, password, remoteScpPath, sshPort);
	
         	OiiolTextLogger.appendText("Advanced: Copying " + localAuthorization + " to " + remoteAuthorization + " to node " + remoteHosts[i]); 	  	
		if (!scptoHelper(localAuthorization, remoteAuthorization, copyCmd, remoteHosts[i])) {
                continue;
               }
	}


        for (int i = 0; i < remoteHosts.length; i++) {

            copyCmd = new CopyFile(remoteHosts[i], username, password, remoteScpPath, sshPort);
         OiiolTextLogger.appendText("Advanced: Copying " + localKnownHosts + " to " + remoteKnownHosts + " to node " + remoteHosts[i]);
            if (!scptoHelper(localKnownHosts, remoteKnownHosts, copyCmd, remoteHosts[i])) {
                continue;
            }

        }

        return;
    }

    /**
     * Installs the local public key on one remote node. Each step returns early on failure and
     * leaves the later steps undone for that node, so a node can end up partly set up.
     */
    protected void performRemoteSSHSetup(String remoteNode)
    {
        String username = info.getUsername();
        String password = info.getPassword();

        RunCommand cmd = new RunCommand(remoteNode, username, password, sshPort);

        // if remotenode .ssh does not exist, then create it
        if (!createRemoteDir(remoteNode, cmd, remoteSSHDir)) {
            return;
        }

	// The scratch name is the remote id_rsa.pub path with the node name appended, e.g. node1 gives
	// .../.ssh/id_rsa.pubnode1.
	String scratchPath = SSHSetupUtil.getNativePath(remoteSSHDir, "id_rsa.pub");

	
        String scratchFile = scratchPath + remoteNode;
        
        // remove scratchFile if it already exists
        if (!removeFile2(remoteNode, cmd, scratchFile, true)) {
            return;
        }

        CopyFile copyCmd = new CopyFile(remoteNode, username, password, remoteScpPath, sshPort);

        // scp local pub key to remote node
        // remote scratchFile = scratchFile + remoteNode
        scratchFile = "\"" + scratchFile + "\"";
        if (!scptoHelper(localPubKey, scratchFile, copyCmd, remoteNode)) {
            return;
        }

        // backup remote authorized_keys
        // and don't remove
        if (!remoteFileCopy(remoteNode, cmd, remoteAuthorization, remoteAuthorization + ".ri.bak")) {
            return;
        }

        // append scratchFile to remote
        // authorized_keys
        String file = scratchFile + " >> " + "\"" + remoteAuthorization + "\"";
        if (!r_catCmd(remoteNode, cmd, file)) {
            return;
        }

        // remove scratchFile
        if (!removeFile2(remoteNode, cmd, scratchFile, false)) {
            return;
        }

        // change remote authorized_keys and
        // .ssh permission
        if (!changeRemoteSSHPermissions(remoteNode, remoteAuthorization, remoteHome, remoteSSHDir,
                cmd)) {
            return;
        }

        String remoteConfig = SSHSetupUtil.getNativePath(remoteSSHDir, "config");

        // Skipped when the node is the local host itself, whose config is the source file.
        if (!remoteNode.equals(localFQDN)) {
            // backup remote config file
            // and don't remove
            if (!backupRemoteConfigFile(remoteNode, cmd, remoteConfig)) {
                return;
            }

            // scp local config to remote node
            remoteConfig = "\"" + remoteConfig + "\"";
            if (!scptoHelper(config, remoteConfig, copyCmd, remoteNode)) {
                return;
            }
        }
    }

    /**
     * Returns true when the scp succeeds. On CommandException it stores a label and the exception
     * for the node, keeping any earlier entry so the first failure is reported, and returns false.
     */
    protected boolean scptoHelper(String src, String dest, CopyFile copyCmd, String remoteNode)
    {

        try {
            copyCmd.scpTo(src, dest);
        } catch (CommandException ce) {
            if (commandResults.get(remoteNode) == null) {
                commandResults.put(remoteNode, "SCP_TO");
            }
            if (commandExceptions.get(remoteNode) == null) {
                commandExceptions.put(remoteNode, ce);
            }
            return false;

        }
        return true;
    }

    /**
     * Mirror of scptoHelper for copies from the remote node to the local host. It stores the same
     * label and keeps the first failure per node.
     */
    protected boolean scpfromHelper(String src, String dest, CopyFile copyCmd, String remoteNode)
    {
        try {
            copyCmd.scpFrom(src, dest);
        } catch (CommandException ce) {
            if (commandResults.get(remoteNode) == null) {
                commandResults.put(remoteNode, "SCP_TO");
            }
            if (commandExceptions.get(remoteNode) == null) {
                commandExceptions.put(remoteNode, ce);
            }
            return false;

        }
        return true;
    }
    /**
     * Keeps the existing local keys only when both files exist and -o is not set. Otherwise it
     * backs up whatever exists and writes a new pair with JSch.
     */
    protected void generateKeys() throws SSHSetupException, FatalException, ClusterException
    {

        File privateKeyFile = new File(localPrivateKey);
        File pubKeyFile = new File(localPubKey);

        // if there are no keys for this local m/c and dir, just generate them,
        // oflag will overwrite

            if (privateKeyFile.exists() && pubKeyFile.exists() && !(info.isOflag())) {
                OiiolTextLogger.appendText("User selected : no, using Old keys");
            } else {
                if (info.isOflag()) {
                    OiiolTextLogger.appendText("User selected : yes, generating new Keys");
                } else {
                    OiiolTextLogger
                            .appendText("Public, Private keys don't exist, generating new Keys");
                }

                // Each existing file is backed up and deleted separately, so a lone leftover key
                // is also cleared before the new pair is written.
                if (privateKeyFile.exists()) {
                    SSHSetupUtil.backupAndDeleteFile(localPrivateKey, false);
                }

                if (pubKeyFile.exists()) {
                    SSHSetupUtil.backupAndDeleteFile(localPubKey, false);
                }

                OiiolTextLogger.appendText("");
                OiiolTextLogger.appendText("Generating new keys");

                try {
                    JSch jsch = new JSch();
			// RSA uses SSHSetupConstant.BITSIZE, while DSA uses JSch's default key size.
			int type = ((authType.equals("DSA") == true) ? KeyPair.DSA : KeyPair.RSA);
                    KeyPair kpair = (type == KeyPair.RSA) ? KeyPair.genKeyPair(jsch, type, SSHSetupConstant.BITSIZE)
                                                          : KeyPair.genKeyPair(jsch, type);

                    // The private key is written protected by the passphrase from info, the public
                    // key gets an empty comment, and dispose clears the key material held by JSch.
                    kpair.setPassphrase(info.getPassphrase());
                    kpair.writePrivateKey(localPrivateKey);
                    kpair.writePublicKey(localPubKey, "");
                    kpair.dispose();

                } catch (Exception e) {
                    processSSHException(e, "Key Generation", false, info.getLocalSshDir());
                }

            }

        return;
    }


    /**
     * Sets the directory to 755, public files to 644 and private keys to 600, covering both the
     * RSA and DSA names whichever algorithm is in use.
     */
    protected void setPermissionsOnSshDir(String dir) throws FatalException, ClusterException
    {
	changePermission(dir, null, "755");

	changePermission(dir, "id_rsa.pub", "644");
        changePermission(dir, "authorized_keys", "644");
        changePermission(dir, "known_hosts", "644");
        changePermission(dir, "config", "644");
        changePermission(dir, "id_rsa", "600");
        changePermission(dir, "id_dsa.pub", "644");
        changePermission(dir, "id_dsa", "600");
	
    }

    /**
     * Changes permissions on the local home directory and the local ~/.ssh directory
     */
    protected void changePermissionOnSSH() throws ClusterException,
            FatalException
    {

        // Builds "<chmod> 755 '<home>'", then sets modes on the local .ssh directory and its
        // files.
        String l_command = localPaths.getValue("CHMOD_PATH") + " " + 755 + " "
                + shellQuote(info.getHome());
        SSHSetupUtil.runCmdOnLocalNodeHelper(l_command);

        // Changing permissions on the local .ssh dir and its files
        setPermissionsOnSshDir(OiixPathOps.getStandardForm(info.getLocalSshDir()));

    }

    /**
     * Runs local ssh-keygen with the convert-to-OpenSSH arguments on the SSH2 key file and
     * redirects its output into the OpenSSH key file. Both paths are shell-quoted.
     */
    private void openSSHKeyGen(String ssh2KeyFile, String openSSHKeyFile) throws ClusterException, FatalException{
  
          String l_command = localPaths.getValue("SSH_KEYGEN_PATH") + " " + localPaths.getValue("SSH_KEYGEN_CONVERT_TO_OPENSSH_ARGS") +" "+ localPaths.getValue("SSH_KEYGEN_ARGS_KEYFILE") + " " + shellQuote(ssh2KeyFile) + " > " + shellQuote(openSSHKeyFile);
         SSHSetupUtil.runCmdOnLocalNodeHelper(l_command);
  }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'', e.g. o'b becomes
     * 'o'\''b'. A null value becomes 'null' through String.valueOf.
     */
    private static String shellQuote(String value)
    {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
    /**
     * Checks if ssh is setup properly on the local host and the remote hosts
     *
     * @throws FatalException If a fatal instalability problem is found.
     * @throws SSHSetupException If a nodal SSH work can't be done
     * @throws ClusterException if a list of nodes could not be acted upon
     * @see this#validateRemoteHosts
     * @see this#validateRemoteScp
     */
    protected void validateInstalledSSH() throws FatalException, ClusterException, SSHSetupException
    {
        // Creates the local .ssh directory if it is missing, falling back to createLocalDir when
        // mkdirs fails. It then checks the remote binaries and protocol and, last, the remote scp.
        File f = new File(info.getLocalSshDir());
        if (!(f.exists()) && ! (f.mkdirs()) ) 
            createLocalDir(info.getLocalSshDir());
        try {
            validateRemoteHosts(info.getRemoteHosts(), info.getUsername());
        } catch (FileLockException fle) {
            // FileLockException from the remote checks is wrapped so callers see only
            // SSHSetupException.
            throw new SSHSetupException(fle);
        }

        validateRemoteScp(info.getRemoteHosts(), info.getUsername());
    }

    protected boolean validateRemoteScp(String[] remoteHosts, String username)
            throws SSHSetupException
    {
        // A null host array returns false, while a blank username is only logged and the checks
        // still run.
        if (remoteHosts == null) {
            OiiolTextLogger.appendText(" SSHSetup.validateRemoteScp: remoteHosts is NULL....");
            return false;
        }
        if (OiixUtil.isNullOrBlank(username, true))
        {
            OiiolTextLogger.appendText	 (" SSHSetup.validateRemoteScp: username is Empty....");
       }

        for (int i = 0; i < remoteHosts.length; i++) {
            String remoteScpPath = remotePaths.getValue("SCP_PATH");
            String shPath = remotePaths.getValue("SH_PATH");

            String shArgs = remotePaths.getValue("SH_ARGS");

            // Fills the CMD2 template from the remote path table. Argument {1} is the scp path and
            // {4} is "-x", and the other arguments are empty.
            String cmd2 = MessageFormat.format(remotePaths.getValue("CMD2"), "", remoteScpPath, "",
                    "", "-x");

            // e.g. "<sh> <sh args> '<cmd2>'", with the single quotes keeping cmd2 as one argument
            // to the shell.
            String h_cmd = shPath + " " + shArgs + " " + "'" + cmd2 + "'";

            RunCommand cmd = new RunCommand(remoteHosts[i], username, info.getPassword(), sshPort);
            // Returns false when the command could not be run at all, and throws when it ran but
            // exited non-zero.
            if (!runCommandHelper(remoteHosts[i], h_cmd, cmd)) {
                return false;
            }

            if (cmd.getExitCode() != 0) {
                throw new SSHSetupException("Unable to find " + remoteScpPath + " on node: "
                        + remoteHosts[i]);
            }

        }
        return true;
    }

    /**
     * Validates the binaries and protocol version of the remote hosts
     *
     *
     * @param remoteHosts the remote host array
     * @param username the username
     * @throws SSHSetupException if a check fails
     * @see this#validateRemoteBinaries
     * @see this#validateProtocolVersion
     */
    private void validateRemoteHosts(String[] remoteHosts, String username)
            throws FileLockException, SSHSetupException
    {
        // Any SSHSetupException from the binaries or protocol check is logged and then rethrown
        // unchanged.
        OiiolTextLogger.appendText("Validating remote binaries..");

        try {
            if (validateRemoteBinaries(remoteHosts, username)) {
                OiiolTextLogger.appendText("Remote binaries check succeeded");
            }

            validateProtocolVersion(remoteHosts, username);
            OiiolTextLogger.appendText("Protocol version check succeeded");
        } catch (SSHSetupException e) {
            OiiolTextLogger.appendText(e.getMessage());
            throw e;
        }
    }

    /**
     * Validates that all remote binaries that are needed to do SSHing
     * between the nodes are there.
     *
     * @param remoteHosts the remote host array
     * @return  true if all the binaries reside in the expected place
     * @throws SSHSetupException if the command that executed on the remote nodes returned a non-zero exit value
     */
    protected boolean validateRemoteBinaries(String[] remoteHosts, String username)
            throws SSHSetupException
    {
        RunCommand cmd = null;

        String remoteHostKey = null;

        // isRsa is never changed, so the host key checked is always ssh_host_rsa_key.pub whatever
        // authType is.
        boolean isRsa = true;

        String shPath = remotePaths.getValue("SH_PATH");

        String shArgs = remotePaths.getValue("SH_ARGS");

        String sshKeygen = remotePaths.getValue("SSH_KEYGEN_PATH");

        String hostKeyLoc = remotePaths.getValue("SSH_HOST_KEY_LOC");

        String hostKeyPub = (isRsa) ? "ssh_host_rsa_key.pub" : "ssh_host_dsa_key.pub";

        // The first check runs the TRUE entry through sh to confirm the remote shell works before
        // the file checks.
        String cmd2 = remotePaths.getValue("TRUE");

        String cmd2Value = remotePaths.getValue("CMD2");

        String h_cmd = shPath + " " + shArgs + " " + "'" + cmd2 + "'";

        OiiolTextLogger.appendText("shPath = " + shPath + " shArgs = " + shArgs + " sshKeygen = "
                + sshKeygen + " hostKeyLoc = " + hostKeyLoc + " hostKeyPub = " + hostKeyPub
                + " cmd2 = " + cmd2 + " cmd2Value = " + cmd2Value + " h_cmd = " + h_cmd);

        for (int i = 0; i < remoteHosts.length; i++) {

            // check if sh works
            cmd = new RunCommand(remoteHosts[i], username, info.getPassword(), sshPort);

            OiiolTextLogger.appendText("Checking SH args");
            OiiolTextLogger.appendText("Command " + h_cmd);

            if (!runCommandHelper(remoteHosts[i], h_cmd, cmd)) {
                return false;
            }

            if (cmd.getExitCode() != 0) {
                throw new SSHSetupException("Existence check failed for " + shPath
                        + " on node: " + remoteHosts[i]);
            }

            // Check that the hostkey exists
            cmd = new RunCommand(remoteHosts[i], username, info.getPassword(), sshPort);

            remoteHostKey = SSHSetupUtil.remotePublicKey(hostKeyLoc, hostKeyPub);
            // The same CMD2 template with "-f" and the host key path checks that the key file
            // exists.
            cmd2 = MessageFormat.format(cmd2Value, "", remoteHostKey, "", "", "-f");
            h_cmd = shPath + " " + shArgs + " " + "'" + cmd2 + "'";

            OiiolTextLogger.appendText("Checking hostkey");
            OiiolTextLogger.appendText("Command " + h_cmd);

            if (!runCommandHelper(remoteHosts[i], h_cmd, cmd)) {
                return false;
            }

            if (cmd.getExitCode() != 0) {
              throw new SSHSetupException("Unable to find " + remoteHostKey + " on node: "
                        + remoteHosts[i]);
            }

            // Check if sshKeygen exists
            cmd = new RunCommand(remoteHosts[i], username, info.getPassword(), sshPort);
            // The same "-f" check is repeated for the ssh-keygen binary.
            cmd2 = MessageFormat.format(cmd2Value, "", sshKeygen, "", "", "-f");
            h_cmd = shPath + " " + shArgs + " " + "'" + cmd2 + "'";

            OiiolTextLogger.appendText("Checking ssh keygen");
            OiiolTextLogger.appendText("Command " + h_cmd);

            if (!runCommandHelper(remoteHosts[i], h_cmd, cmd)) {
                return false;
            }

            if (cmd.getExitCode() != 0) {
                throw new SSHSetupException("Unable to find " + sshKeygen + " on node: "
                        + remoteHosts[i]);
            }
        }
        return true;
    }

    /**
     * Validates that the ssh protocol version configured on the remote nodes
     * is the same, and switches to the identity key files for protocol 1.
     *
     * @param remoteHosts the remote host array
     * @param username the username
     * @throws SSHSetupException if the protocol versions differ between nodes
     */
    private void validateProtocolVersion(String[] remoteHosts, String username)
            throws SSHSetupException
    {
        OiiolTextLogger.appendText("Validating protocol versions..");
        RunCommand cmd = null;

        String cmd2 = null;

        String result = null;

        String previous = null;

        // Reads the Protocol line from the remote /etc/ssh/ssh_config with cat and grep, run
        // through sh.
        String commandProtocol = "cat /etc/ssh/ssh_config | grep Protocol";

        String protocol1 = "Protocol 1";


        for (int i = 0; i < remoteHosts.length; i++) {
            cmd = new RunCommand(remoteHosts[i], username, info.getPassword(), sshPort);

            cmd2 = remotePaths.getValue("SH_PATH") + " " + remotePaths.getValue("SH_ARGS") + " "
                    + "'" + commandProtocol + "'";

            // If the command cannot be run, its error text stands in for the result.
            if (!runCommandHelper(remoteHosts[i], cmd2, cmd)) {
                result = cmd.getError();
            } else {
                result = cmd.getOutput();
            }

            if (result != null) {
                result = result.trim();
            }

            // A mismatch is checked only when the current result is exactly "Protocol 1". e.g.
            // "Protocol 2" then "Protocol 1" throws, while "Protocol 1" then "Protocol 2" does
            // not.
            if (previous != null) {
                if (!result.startsWith("#") && (result.equals(protocol1))) {
                    if (!previous.equals(result)) {
                        throw new SSHSetupException("Protocol version different between nodes");
                    }
                }
            }
            previous = result;

        }

        // Only the last host's result decides. If it is "Protocol 1", all four key paths switch to
        // the identity names, replacing the RSA or DSA names set by initialize.
        if(result.equals(protocol1)) {
            String localSshDir = info.getLocalSshDir();
            localPubKey  = SSHSetupUtil.getNativePath(localSshDir, "identity.pub");
            localPrivateKey  = SSHSetupUtil.getNativePath(localSshDir, "identity");
            remotePubKey  =  SSHSetupUtil.getNativePath(remoteSSHDir, "identity.pub");
            remotePrivateKey = SSHSetupUtil.getNativePath(remoteSSHDir, "identity");
        }
    }

}
