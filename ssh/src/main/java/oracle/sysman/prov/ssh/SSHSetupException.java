package oracle.sysman.prov.ssh;

import java.util.Iterator;
import java.util.Map;

/**
 * SSH equivalence could not be set up. The (id, results, exceptions) form names each failed node
 * with the command that failed there and its error.
 */
public class SSHSetupException extends Exception
{
    public SSHSetupException(String message)
    {
        super(message);
    }

    public SSHSetupException(String id, String message)
    {
        super(message);
    }

    public SSHSetupException(Throwable cause)
    {
        super(cause);
    }

    public SSHSetupException(String id, Map results, Map exceptions)
    {
        super(describe(id, results, exceptions));
    }

    static String describe(String id, Map results, Map exceptions)
    {
        StringBuffer buf = new StringBuffer(id + ": the setup failed on:");
        for (Iterator i = results.keySet().iterator(); i.hasNext();)
        {
            Object node = i.next();
            Object error = exceptions.get(node);
            buf.append("\n  " + node + ": " + results.get(node));
            if (error != null)
                buf.append(": " + ((Throwable) error).getMessage());
        }
        return buf.toString();
    }
}
