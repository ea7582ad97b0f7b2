package oracle.sysman.prov.ssh;

import java.util.Map;

/**
 * SSH equivalence could not be dropped; names each failed node as SSHSetupException does.
 */
public class UndoSSHSetupException extends Exception
{
    public UndoSSHSetupException(String id, Map results, Map exceptions)
    {
        super(SSHSetupException.describe(id, results, exceptions));
    }
}
