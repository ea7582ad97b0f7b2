package oracle.sysman.prov.ssh;

import com.jcraft.jsch.Logger;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

/**
 * Writes JSch's debug messages into the setup log.
 */
public class RunCommandLogger implements Logger
{
    public boolean isEnabled(int level)
    {
        return true;
    }

    public void log(int level, String message)
    {
        OiiolTextLogger.appendText("JSch: " + message);
    }
}
