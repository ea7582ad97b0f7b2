/*
 * Feeds JSch's callbacks from the one password given at construction. The password prompt is
 * accepted only when that password is non-null, and no key passphrase is ever offered. Every
 * yes/no question is answered yes, and server messages are appended to the installer text log.
 */
package oracle.sysman.prov.ssh;

import com.jcraft.jsch.UserInfo;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;

/**
 * Answers JSch with the password given, and accepts a host key it has not seen before.
 */
public class RunCommandUserInfo implements UserInfo
{
    private String m_password = null;

    public RunCommandUserInfo(String password)
    {
        m_password = password;
    }

    public String getPassword()
    {
        return m_password;
    }

    public boolean promptPassword(String message)
    {
        return m_password != null;
    }

    public String getPassphrase()
    {
        return null;
    }

    public boolean promptPassphrase(String message)
    {
        return false;
    }

    public boolean promptYesNo(String message)
    {
        return true;
    }

    public void showMessage(String message)
    {
        OiiolTextLogger.appendText(message);
    }
}
