/*
 * Holds the settings for an SSH equivalence run as plain fields with getters and setters, with no
 * checks or derived values. SSHSetup fills it through its constructors, setters and populateSetup,
 * then setupConnectivity hands it to SSHSetupFactory, which passes it to the setup object it
 * builds. Each setter stores its argument as given, so null is accepted and the last call wins.
 */
package oracle.sysman.prov.ssh;

import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;

/**
 * Adds additional information needed by the Tool.
 *
 *
 */
public class SSHSetupInfo
{
    /**
     * Holds the settings for one setup run. SSHSetup keeps a single static instance of this class.
     */
    private String[] remoteHosts = null;

    /**
     * The remote user name, stored by populateSetup. Nothing here checks it for null.
     */
    private String username = null;

    /**
     * SSHDirectoryLocker.getLock writes such a comment into the lock file only when it is neither
     * null nor blank.
     */
    private String lock_comment = null;

    /**
     * SSHSetup stores this in native form, after converting the given path through the standard
     * form.
     */
    private String logFile = null;

    private String localPropertiesDir = null;

    private String remotePropertiesDir = null;

    private String password = null;

    /**
     * Unlike the password, the passphrase is stored without any decryption.
     */
    private String passphrase = null;

    private boolean oflag = false;

    /**
     * Starts false, and SSHSetup.setnoDelete can only set it to true.
     */
    private boolean noDelete = false;
    
    /**
     * Null unless SSHSetup.setHomeDir stores a path, which it converts to native form first.
     */
    private String home = null;

    /**
     * Field initialisers run in order, so remotePlatId below starts with this same value. A later
     * setLocalPlatId does not change remotePlatId.
     */
    private int localPlatId = SystemFactory.s_localPlatId;

    /**
     * SSHSetup.setPlatforms later sets both ids to SystemFactory.s_localPlatId. The constructor
     * that takes UserPreferences then replaces the remote id with the REMOTENODES_PLATFORM
     * preference.
     */
    private int remotePlatId = localPlatId;

    /**
     * sshLocalDir and localSshDir are separate fields. setSshLocalDir does not affect
     * getLocalSshDir.
     */
    private String sshLocalDir = null;

    private String localSshDir = null;
    
    /**
     * advanced defaults to false, and asUser and asUserGrp default to null until populateSetup
     * sets them.
     */
    private boolean advanced;
    
    private String asUser;
    
    private String asUserGrp;

    /**
     * Defaults to false. The setupConnectivity overload that takes asUser but no sharedHome always
     * passes false here.
     */
    private boolean sharedHome;
    
    public boolean isSharedHome()
    {
        return sharedHome;
    }

    public void setSharedHome(boolean sharedHome)
    {
        this.sharedHome = sharedHome;
    }

    public boolean isAdvanced()
    {
        return advanced;
    }

    public void setAdvanced(boolean advanced)
    {
        this.advanced = advanced;
    }

    public String getAsUser()
    {
        return asUser;
    }

    public void setAsUser(String asUser)
    {
        this.asUser = asUser;
    }

    public String getAsUserGrp()
    {
        return asUserGrp;
    }

    public void setAsUserGrp(String asUserGrp)
    {
        this.asUserGrp = asUserGrp;
    }

    public String getSshLocalDir()
    {
        return sshLocalDir;
    }

    public void setSshLocalDir(String sshLocalDir)
    {
        this.sshLocalDir = sshLocalDir;
    }
    
    public String[] getRemoteHosts()
    {
        return remoteHosts;
    }

    public String getUsername()
    {
        return username;
    }

    public String getLock_comment()
    {
        return lock_comment;
    }

    public String getLogFile()
    {
        return logFile;
    }

    public String getLocalPropertiesDir()
    {
        return localPropertiesDir;
    }

    public String getRemotePropertiesDir()
    {
        return remotePropertiesDir;
    }

    public String getLocalSshDir()
    {
        return localSshDir;
    }
    
    public String getPassword()
    {
        return password;
    }

    public String getPassphrase()
    {
        return passphrase;
    }

    public boolean isOflag()
    {
        return oflag;
    }

    public boolean isNoDelete()
    {
        return this.noDelete;
    }
    
    public String getHome()
    {
        return home;
    }

    public int getLocalPlatId()
    {
        return localPlatId;
    }

    public int getRemotePlatId()
    {
        return remotePlatId;
    }

    /**
     * The array reference is stored as given, so later changes to the caller's array show up here.
     */
    public void setRemoteHosts(String[] remoteHosts)
    {
        this.remoteHosts = remoteHosts;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setLock_comment(String lock_comment)
    {
        this.lock_comment = lock_comment;
    }

    public void setLogFile(String logFile)
    {
        this.logFile = logFile;
    }    
    
    public void setLocalPropertiesDir(String localPropertiesDir)
    {
        this.localPropertiesDir = localPropertiesDir;
    }

    public void setRemotePropertiesDir(String remotePropertiesDir)
    {
        this.remotePropertiesDir = remotePropertiesDir;
    }

    public void setLocalSshDir(String localSshDir)
    {
        this.localSshDir = localSshDir;
    }
    public void setPassword(String password)
    {
        this.password = password;
    }

    public void setPassphrase(String passphrase)
    {
        this.passphrase = passphrase;
    }

    public void setOflag(boolean oflag)
    {
        this.oflag = oflag;
    }

    public void setNoDelete(boolean noDelete)
    {
        this.noDelete = noDelete;
    }
    
    public void setHome(String home)
    {
        this.home = home;
    }

    public void setLocalPlatId(int localPlatId)
    {
        this.localPlatId = localPlatId;
    }

    public void setRemotePlatId(int remotePlatId)
    {
        this.remotePlatId = remotePlatId;
    }


}
