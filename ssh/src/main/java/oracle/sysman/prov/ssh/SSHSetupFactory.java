package oracle.sysman.prov.ssh;

import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/**
 * This class decides which SSH technology is being used by the client,
 * Tectia or OpenSSH, and creates the matching setup object.
 *
 */
public class SSHSetupFactory
{
    // A single setup object is created and reused.
    private static SSHEquivalence setupObject = null;
    /**
     * Returns the setup object, creating a Tectia or OpenSSH one on first use
     * depending on the client in use.
     * @param info The setup information.
     */
    public static SSHEquivalence getInstance(SSHSetupInfo info)  throws  FatalException, ClusterException, SSHSetupException, UndoSSHSetupException
    {
        // The client type only matters on the first call. Later calls return the object made then,
        // whatever the client type or the info passed.
        boolean isTectia = SSHSetupUtil.isTectiaClient();
        if(setupObject == null )
         {
             if (isTectia)
             {
                 setupObject = new TectiaSSHSetup(info);
             }
             else
             {
                 setupObject = new OpenSSHSetup(info);
             }
         }

        return setupObject;
    }
    // Returns the setup object created earlier, or null.
    public static SSHEquivalence getInstance()
    {
        return setupObject;
    }    
}
