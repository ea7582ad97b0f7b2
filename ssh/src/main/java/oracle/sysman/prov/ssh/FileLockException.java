package oracle.sysman.prov.ssh;

/**
 * The lock on the ssh directory could not be taken or released.
 */
public class FileLockException extends Exception
{
    public FileLockException(String id, String message)
    {
        super(message);
    }

    public FileLockException(Throwable cause)
    {
        super(cause);
    }
}
