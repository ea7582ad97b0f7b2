package oracle.sysman.prov.ssh;

import oracle.sysman.prov.remoteinterfaces.exception.ClusterException;
import oracle.sysman.prov.remoteinterfaces.exception.FatalException;

/**
 * 
 * This interface is to be implemented by all the classes used for the
 * SSHEquivalence setup and should define the signature of method setUpSSH
 * which sets up the SSH equivalence.
 * 
 */
public interface SSHEquivalence
{
  /**
   * Internal method to set up the ssh.
   */
  public void setUpSSH() throws SSHSetupException, ClusterException, FatalException;
}
