package oracle.sysman.prov.ssh;

import java.io.IOException;

import oracle.sysman.oii.oiix.OiixPathOps;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;
import oracle.sysman.prov.remoteinterfaces.nativesystem.SystemFactory;
import oracle.sysman.prov.remoteinterfaces.nativesystem.UserPreferences;

/**
 * This is the main class for setting up SSH equivalence.
 * Create an instance, then call one of the setupConnectivity methods.
 */
public class SSHSetup
{

    /**
     * This field is static, so every SSHSetup instance reads and writes the same settings. A
     * setter called on one instance is seen by all the others.
     */
    private static SSHSetupInfo info = null;

    /**
     * This block runs once, when the class is loaded. The properties file is read from the
     * directory named by the system property before the shared info is created. If that property
     * is unset, no file is loaded.
     */
    static
    {
        // Loads all the properties required for running the SSH
        String propertiesDir = System.getProperty("oracle.sysman.prov.PathsPropertiesLoc");
        if ( propertiesDir != null )
        {
            String sysProFile = SSHSetupUtil.getNativePath( propertiesDir, "ssh_system.properties" );
            String absPath = OiixPathOps.getNativeForm( sysProFile );
            System.out.println("Loading file " + absPath + " in environment");
            SSHSetupUtil.loadPropertiesToEnv( absPath );
        }
        info = new SSHSetupInfo();
    }

    /**
     * The remote platform always starts out equal to the local platform.
     */
    private void setPlatforms()
    {
        int localPlatId = SystemFactory.s_localPlatId;
        info.setLocalPlatId(localPlatId);

        // Default target platform is same as local platform
        info.setRemotePlatId(localPlatId);
    }

    private void setProperties()
    {
        info.setLocalPropertiesDir(SSHSetupUtil.getLocalPropertiesPath());
        info.setRemotePropertiesDir(SSHSetupUtil.getRemotePropertiesPath());
    }

    private void setRemotePathsLoc(String remotePathsLoc)
    {
        if( null != remotePathsLoc )
        {
          info.setRemotePropertiesDir(remotePathsLoc);
        }
    }

    private void initEnvironment() throws FatalException
    {
        setPlatforms();
        setProperties();
    }

    /**
     * The log file is initialised before its path is stored. The platforms and properties
     * directories are set only after that.
     */
    private void sshSetupHelper( String logFile ) throws FatalException, IOException
    {
        SSHSetupUtil.initLogFile( logFile );
        info.setLogFile( OiixPathOps.getNativeForm( OiixPathOps.getStandardForm( logFile ) ) );
        initEnvironment();
    }

    /**
     * When bOfuscated is true the password is decrypted before it is stored. Otherwise it is
     * stored exactly as given.
     */
    private void sshSetupHelper( String sPassword, boolean bOfuscated ) throws FatalException
    {
        String password = null;
        if ( bOfuscated )
        {
          password =   SSHSetupUtil.decryptObfuscatedPassword( sPassword );
        }
        else
        {
          password = sPassword;
        }
        info.setPassword( password );
    }

    private void setOFlag( boolean oflag )
    {
        info.setOflag( oflag );
    }

    private void setRemoteHosts( String[] remoteHosts )
    {
        info.setRemoteHosts( remoteHosts );
    }

    private void setUsername( String username )
    {
        info.setUsername( username );
    }

    private void setSshLocalDir( String sshLocalDir )
    {
        info.setSshLocalDir(sshLocalDir);
    }
    /**
     * This is static, so the OUI location applies to every user of SSHSetupUtil, not just this
     * instance.
     */
    public static void setOUILoc(String ouiLoc)
    {
        SSHSetupUtil.setOUILoc(ouiLoc);
    }

    /**
     * If you do not want to delete your local sshd files then call this method.
     */
    public void setnoDelete()
    {
        info.setNoDelete(true);
    }

    /**
     * Sets the log file location to the location passed as argument. This can be
     * called even <b>after the instance of SSHSetup is created </b>.
     * @param sLogFile Log file location.
     */
    public void setLogFile( String sLogFile)
    {
        info.setLogFile( OiixPathOps.getNativeForm( OiixPathOps.getStandardForm( sLogFile ) ) );
    }

    /**
     * If the home directory of the user is not the same as the absolute
     * directory then that can be passed using this method.
     * @param userHomeDir The home directory of the user
     */
    public void setHomeDir( String userHomeDir )
    {
        info.setHome( OiixPathOps.getNativeForm( OiixPathOps.getStandardForm( userHomeDir ) ) );
    }

    /**
     * Sets the platform on which all the remote commands should be executed.
     * @param remotePlatId Platform id of the remote nodes.
     */
    public static void setRemotePlatformId( int remotePlatId )
    {
        info.setRemotePlatId( remotePlatId );
    }

    /**
     * Sets the comment written into the lock file so others can tell which
     * process holds the lock.
     * @param lock_comment What you want to be added to the lock file.
     */
    public void setLock_comment( String lock_comment )
    {
        info.setLock_comment(lock_comment);
    }

    /**
     * Nothing is initialised here. The log file and properties directories stay as they are in the
     * shared info, which is null unless another instance has set them.
     */
    public SSHSetup()
    {
    }

    /**
     * Sets the log file location to the location passed as argument and
     * initializes the environment.
     * @param logFile Log file location.
     */
    public SSHSetup( String logFile ) throws FatalException, IOException
    {
        sshSetupHelper( logFile );
    }
    /**
     * Sets the password and its obfuscation flag. <br>
     * Sets the log file location to the location passed as argument.
     * @param sPassword  The password; decrypted first if it is obfuscated.
     * @param bOfuscated If the sPassword is ofuscated then set this flag als true.
     * @param logFile
     */
    public SSHSetup( String sPassword, boolean bOfuscated, String logFile ) throws FatalException, IOException
    {
        // The password is stored before the log file and environment are set up.
        sshSetupHelper( sPassword, bOfuscated );
        sshSetupHelper( logFile );
    }

    /**
     * 1. Sets the password and its obfuscation flag. <br>
     * 2. Sets the log file location to the location passed as argument.<br>
     * 3. Sets the remote paths location and the platform_id of the target from the preferences,
     * after the environment is set up, so that they are kept.
     * @param sPassword  The password; decrypted first if it is obfuscated.
     * @param bOfuscated If the sPassword is ofuscated then set this flag als true.
     * @param logFile
     * @param userPrefs {@link UserPreferences}interface.
     * @throws FatalException 
     * @throws IOException 
     */
    public SSHSetup( String sPassword, boolean bOfuscated, String logFile, UserPreferences userPrefs ) throws FatalException, IOException
    {
        sshSetupHelper( sPassword, bOfuscated );
        sshSetupHelper( logFile );

        setRemotePathsLoc( userPrefs.getPreference("REMOTE_PATH_PROPERTIES_LOC") );

        // The preference must be present and an integer. Integer.parseInt throws
        // NumberFormatException on null or on text that is not a number.
        int remotePlatID = Integer.parseInt( userPrefs.getPreference("REMOTENODES_PLATFORM") );
        setRemotePlatformId( remotePlatID );
    }
    /**
     * Sets the password , its obfuscation flag and the passphrase. <br>
     * Sets the log file location to the location passed as argument.
     * @param sPassword  The password; decrypted first if it is obfuscated.
     * @param sPassphrase Used to protect the private key
     * @param bOfuscated If the sPassword is ofuscated then set this flag als true.
     * @param logFile
     */
    public SSHSetup( String sPassword, String sPassphrase,boolean bOfuscated, String logFile ) throws FatalException, IOException
    {
      
        sshSetupHelper( sPassword, bOfuscated );
        sshSetupHelper( logFile );
        // The passphrase is stored after the environment setup, without any decryption.
        info.setPassphrase( sPassphrase );
    }
    
    /**
     * Sets up the SSH equivalence. Note this method does not refer to the advanced.
     *
     * @param oflag If true, then the SSH equivalence would be set up. This is to
     * be removed
     * @param remoteHosts Nodes for which equivalence is to be established.
     * @param username Username on the remote host.
     * @param sharedHome If the remotehosts and local host share same home
     */
    public synchronized void setupConnectivity( boolean oflag, String[] remoteHosts
            , String username, boolean sharedHome ) throws SSHSetupException, ClusterException,
            FatalException
    {
        // This overload always sets advanced to false.
        setupConnectivity(oflag,remoteHosts,username,sharedHome,false);
    }
  
    /**
     * Sets up the SSH equivalence.
     *
     * @param oflag If true, then the SSH equivalence would be set up. This is to
     * be removed
     * @param remoteHosts Nodes for which equivalence is to be established.
     * @param username Username on the remote host.
     * @param sharedHome If the remotehosts and local host share same home
     * @param advanced advanced configration of ssh
     */
    public synchronized void setupConnectivity( boolean oflag, String[] remoteHosts
            , String username, boolean sharedHome,boolean advanced ) throws SSHSetupException, ClusterException,
            FatalException
    {
        // asUser, asUserGrp and sshLocalDir are all passed as null here.
        setupConnectivity(oflag,remoteHosts,username,sharedHome,advanced,null,null,null);
    }
    
    /**
     * Sets up the SSH equivalence. Note this method does not refer to the sharedHome.
     *
     * @param oflag If true, then the SSH equivalence would be set up. This is to
     * be removed
     * @param remoteHosts Nodes for which equivalence is to be established.
     * @param username Username on the remote host.
     * @param sshLocalDir the user's local directory, eg .ssh
     * @param advanced advanced configration of ssh
     */
    public synchronized void setupConnectivity( boolean oflag, String[] remoteHosts
            , String username, boolean advanced, String asUser, String asUserGrp, String sshLocalDir ) throws SSHSetupException, ClusterException,
            FatalException
    {
        // This overload always uses sharedHome false.
        boolean sharedHome = false;
        setupConnectivity(oflag,remoteHosts,username,sharedHome,advanced,asUser,asUserGrp, sshLocalDir);
    }    

    /**
     * Sets up the SSH equivalence.
     *
     * @param oflag If true, then the SSH equivalence would be set up. This is to
     * be removed
     * @param remoteHosts Nodes for which equivalence is to be established.
     * @param username Username on the remote host.
     * @param sshLocalDir the user's local directory, eg .ssh
     * @param sharedHome If the remotehosts and local host share same home
     * @param advanced advanced configration of ssh
     */
    public synchronized void setupConnectivity( boolean oflag, String[] remoteHosts
            , String username, boolean sharedHome, boolean advanced, String asUser, String asUserGrp, String sshLocalDir ) throws SSHSetupException, ClusterException,
            FatalException
    {
        // The settings must reach the shared info before the factory is called, because the setup
        // object is built from that info.
        populateSetup( oflag, remoteHosts,username, sharedHome, sshLocalDir, advanced, asUser, asUserGrp);
        try
        {
            SSHEquivalence ssh = SSHSetupFactory.getInstance( info );

            ssh.setUpSSH();
        }catch(ClusterException ce)
        {
            throw ce;
        }catch(FatalException fe)
        {
            throw fe;
        }catch(SSHSetupException se)
        {
            throw se;
        }catch(Throwable te)
        {
            throw new FatalException(te);
        }
    }

    private void populateSetup( boolean oflag, String[] remoteHosts
            , String username, boolean sharedHome, String sshLocalDir, boolean advanced, String asUser, String asUserGrp)
    {
        setOFlag( oflag );
        setRemoteHosts( remoteHosts );
        setUsername( username );
        setSshLocalDir(sshLocalDir);
        info.setAdvanced(advanced);
        info.setSharedHome(sharedHome);
        info.setAsUser(asUser);
        info.setAsUserGrp(asUserGrp);       
    }
    
    /**
     * Checks the arguments for dropping the SSH equivalence.
     *
     * @param remoteNodes the name of the remoteNodes for which SSH Equiv has to be dropped
     * @param username The user name of the remote Node
     * @throws FatalException if no remote nodes or no user name are given
     */
    public synchronized void dropSSHSetup( String[] remoteNodes
            , String username ) throws UndoSSHSetupException, ClusterException,
            FatalException
    {
        dropSSHSetup(remoteNodes,username,null);
    }

    /**
     * Checks the arguments for dropping the SSH equivalence.
     *
     * @param remoteNodes the name of the remoteNodes for which SSH Equiv has to be dropped
     * @param username The user name of the remote Node
     * @param sshLocalDir The user's local directory, eg .ssh
     * @throws FatalException if no remote nodes or no user name are given
     */
    public synchronized void dropSSHSetup( String[] remoteNodes
            , String username, String sshLocalDir ) throws UndoSSHSetupException, ClusterException,
            FatalException
    {
      
      // The node list must be non-empty and the username non-null. A null node array throws
      // NullPointerException here instead of FatalException.
      if( ( remoteNodes.length != 0) && ( null != username ) )
      {
      }
      else
      {
          
          throw new FatalException( "PROV-16001",
                  OiixResourceBundle.getString("oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                          "PROV-16001", new String[]{ "no remote nodes or no user name" } ) );
      }
    }
    
    /**
     * Does nothing.
     */
    public void validateRemoteScp( String[] remoteHosts, String user ) throws SSHSetupException
    {
    }
    
    

}
