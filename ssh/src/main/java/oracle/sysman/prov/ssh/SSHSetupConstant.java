/*
 * Shared string and number constants for the SSH setup code: shell redirection tokens, key and
 * config file names, ssh-keygen and scp arguments, system property keys and lock timing. The
 * directory locker reads the lock property keys, the lock file name and the timing values from
 * here. The setup class's static block reads the same property names as these two path constants,
 * but as literal strings.
 */
package oracle.sysman.prov.ssh;

public final class SSHSetupConstant
{
  
    public static final String REDIRECT = " > ";

    public static final String APPEND = " >> ";

    public static final String KEY = "key_";

    public static final String HOSTKEY_SSH2_TMP_PUB = "hostkey.ssh2.tmp.pub";

    public static final String SINGLE_QUOTE_END = "'";

    public static final String SINGLE_QUOTE = " '";
    
    public static final String PUB = ".pub";
    
    public static final String SSH2_PUB = ".ssh2.pub";

    public static final String ECHO_HOME = "echo $HOME";

    /**
     * The default wait before each lock retry, in seconds. With CONV_MS_SECONDS it gives 30 * 1000
     * = 30000 ms per retry, so 120 default retries can wait about 3600 seconds.
     */
    public static final int DEFAULT_SLEEP_SECONDS = 30;

    /**
     * Turns seconds into milliseconds. The lock sleep-time property is read in seconds and
     * multiplied by this, so a value of 5 becomes 5000 ms.
     */
    public static final int CONV_MS_SECONDS = 1000;
    
    public static final String S_RESOURCE_BUNDLE = "oracle.sysman.prov.ssh.resources.RuntimeRes";

    public static final String PATH_PROPERTIES_LOC_PROPERTY = "oracle.sysman.prov.PathsPropertiesLoc";

    public static final String SSH_SYSTEM_PROPERTY = "ssh_system.properties";

    /**
     * The system property for the number of lock retries. The locker falls back to its own default
     * when the value is absent or does not parse as an integer.
     */
    public static final String SSH_LOCK_RETRY_COUNT="oracle.sysman.prov.ssh.lock_retry_count";

    /**
     * The system property for the lock wait, given in whole seconds rather than milliseconds.
     */
    public static final String SSH_LOCK_SLEEP_TIME="oracle.sysman.prov.ssh.lock_sleep_time";

    /**
     * The name of the lock file inside the ssh directory. The lock is held while this file exists
     * and is released by deleting it.
     */
    public static final String SSH_LOCK="lock";

    public static final String SCP_TO = "SCP_TO";
 
    public static final String BITS = "-b";
    
    public static final String QUITE = "-q";

    public static final String PROTOCOL = "PROTOCOL";

    public static final String AUTH_ALGO = "oracle.sysman.prov.ssh.ssh_auth_algo";

    public static final String DSA_KEYGEN_ARGS = "-t dsa";

    public static final String RSA_KEYGEN_ARGS = "-t rsa";

    public static final String PROTOCOL_ONE_KEYGEN_ARGS = "rsa1";

    public static final String IDENTITY = "identity";

    /**
     * Evaluates to "identity.pub".
     */
    public static final String IDENTITY_PUB = IDENTITY + PUB ;

    public static final String AUTHORIZED_KEYS = "authorized_keys";

    public static final String KNOWN_HOSTS = "known_hosts";

    public static final String CONFIG = "config";

    public static final String AUTHORIZATION = "authorization";
    
    public static final String IDENTIFICATION = "identification";

    public static final String SSH_HOST_RSA_KEY_PUB = "ssh_host_rsa_key" + PUB;

    public static final String SSH_HOST_DSA_KEY_PUB = "ssh_host_dsa_key" + PUB;

    public static final String HOST_KEY_PUB= "hostkey" + PUB;

    public static final String SSH2_HOSTKEYS_DIR = "hostkeys";

    public static final String SPACE = " ";
    
    /**
     * Concatenates to -oAllowedAuthentications="password" -q -p.
     */
    public static final String SCP_ARGUMENTS = "-oAllowedAuthentications=\"password\" " + QUITE + " -p";
    
    public static final String SCP_PASSWORD = "--password";
    
    public static final String COMMENT = "";
    
    public static final String BAK = ".ri.bak";

    public static final String TMP = ".tmp";

    public static final String BEGIN_QUOTE = "\"";

    public static final String END_QUOTE = "\"";

    /**
     * Matches the "LocalHost" literal the locker passes into its error messages.
     */
    public static final String LOCALHOST = "LocalHost";
    
    public static final String PROPERTY_USER_NAME = "user.name";
    
    public static final String PROPERTY_USER_HOME = "user.home";
    
    public static final String UNSUPPORTED_PLTF_ERROR = "The Platform id that you are " +
        "supplying is not supported. "
        + "Refer to Logs for further details with name <logfile>prefixed with latest timestamp";

    public static final String CFS_FILE_CONTENT = "ssh";


    /** The bit size of the generated RSA keys; DSA keys stay at 1024 bits, the only size ssh takes */
    public static final int BITSIZE  = 3072;

    /** The SSH server's default port number */
    public static final int SSHPORT  = 22;

    public static final String SSH_TOOL_OPENSSH = "OpenSSH";

    public static final String OPENSSH_OPTION_1 = "StrictHostKeyChecking";

    public static final String OPENSSH_OPTION_2 = "PreferredAuthentications";

    public static final String TECTIA_OPTION = "AllowedAuthentications";

    public static final String AUTHENTICATION_VALUE  = "publickey,keyboard-interactive,password";

    public static final String NO = "no";

    public static final String SCP_TO_ARGS = " -p -t ";

    public static final String SCP_FROM_ARGS = "-f ";


}
