package oracle.sysman.prov.ssh;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import oracle.sysman.oii.oiio.oiiol.OiiolTextLogger;
import oracle.sysman.oii.oiix.OiixResourceBundle;
import oracle.sysman.oii.oiix.OiixUtil;

/**
 * The lock is a file named by SSH_LOCK inside the ssh directory. The file existing means the lock
 * is held, and deleting it releases the lock.
 */
public class SSHDirectoryLocker
{

  protected void getLock(String lock_comment,
                         String sshDir) throws FileLockException
  {
    // With the defaults the wait lasts up to 120 × 30000 ms, which is one hour, before giving up.
    // A retry count of 0 means no waiting at all.
    int lockretry_cnt = getLockRetryCount();
    int locksleep_time = getLockSleepTime();
    String lock_loc = getLockLocation(sshDir);
    File lock = new File(lock_loc);
    
    OiiolTextLogger.appendText("Trying to get Lock ....");
    /*
     * Check to see if someone else has lock. Keep waiting until someone else
     * releases lock or max retries are done.
     */
    if(lock.exists())
    {
      while(lockretry_cnt != 0)
      {
        try
        {
          OiiolTextLogger.appendText("Sleeping for " + locksleep_time + " ms");
          // An interrupt only cuts the current sleep short. The loop still goes on to the next
          // check.
          Thread.sleep(locksleep_time);
        }catch(InterruptedException ie)
        {}

        if(!lock.exists())
          break;
        OiiolTextLogger.appendText("Trying to get Lock ...." + lockretry_cnt);
        lockretry_cnt--;
      }
    }
    /*
     * If after the retries the lock is still held, some other process has
     * held it longer than the wait time. Bail out.
     */
    if(lock.exists())
    {
        // These fill the message placeholders: the host name and the lock file path.
        String[] args = { "LocalHost", lock_loc };
        OiiolTextLogger.appendText("FailedNodes " + args[0] + " lock_loc " + args[ 1 ] );
        String errorMessage = OiixResourceBundle.getString(
            "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes", "PROV-16046", args);
        throw new FileLockException("PROV-16046", errorMessage);
    }
    // We got the lock here, unless another process created the file since the check above.
    try
    {
      if(!lock.createNewFile())
        throw new FileLockException("PROV-16046", OiixResourceBundle.getString(
            "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes", "PROV-16046",
            new String[]{ "LocalHost", lock_loc }));
      // Add comments if present.
      if(OiixUtil.isNullOrBlank(lock_comment, true) == false)
      {
        // The writer opens in append mode, so the comment goes after anything already in the file.
        BufferedWriter bufferWritter = new BufferedWriter(new FileWriter(lock, true));
        bufferWritter.write(lock_comment);
        bufferWritter.close();
      }
    }
    catch(IOException ioe)
    {
      throw new FileLockException(ioe);
    }
    OiiolTextLogger.appendText("Lock Acquired");
  }

  /*
   * Returns the number of times to wait the sleep time.
   */
  private int getLockRetryCount()
  {
    // The default is 120 tries. A property that does not parse as an integer keeps the default.
    int lock_retry_count = 120;
    String lock_count = System.getProperty( SSHSetupConstant.SSH_LOCK_RETRY_COUNT );
    if(lock_count != null)
    {
        OiiolTextLogger.appendText( "lock_count " + lock_count);
        lock_retry_count = Integer
        .getInteger(SSHSetupConstant.SSH_LOCK_RETRY_COUNT, lock_retry_count)
        .intValue();
    }
    OiiolTextLogger.appendText( "Lock Retry Count " + lock_retry_count );
    return lock_retry_count;
  }

  /*
   * Returns the Sleep time in milli seconds.
   */
  private int getLockSleepTime()
  {
    // The default is given in milliseconds, but the property is read in seconds and scaled. For
    // example, a value of 45 becomes 45 × 1000 = 45000 ms.
    int lock_sleep_time = SSHSetupConstant.DEFAULT_SLEEP_SECONDS * SSHSetupConstant.CONV_MS_SECONDS;
    String lock_stime = System.getProperty(SSHSetupConstant.SSH_LOCK_SLEEP_TIME);
    if(lock_stime != null)
    {
      lock_sleep_time = Integer.getInteger(SSHSetupConstant.SSH_LOCK_SLEEP_TIME,
          lock_sleep_time / SSHSetupConstant.CONV_MS_SECONDS).intValue();
      lock_sleep_time = SSHSetupConstant.CONV_MS_SECONDS * lock_sleep_time;
    }
    OiiolTextLogger.appendText( "Lock Sleep Time " + lock_sleep_time );
    return lock_sleep_time;
  }

  /*
   * Creates the ssh directory if it does not exist and returns the location of
   * the lock file.
   */
  private String getLockLocation(String sshDir)
  {
      // mkdir creates only the last path level, so the parent directory must already exist.
      File sshDir_d = new File(sshDir);
      if(!sshDir_d.exists())
          sshDir_d.mkdir();
      
      String lock = SSHSetupUtil.getNativePath(sshDir, SSHSetupConstant.SSH_LOCK);
      OiiolTextLogger.appendText( "Lock Location : " + lock );
      return lock;
  }

  /**
   * A lock file that is already gone is not an error. Only a failed delete throws.
   */
  protected void releaseLock(String sshDir) throws FileLockException
  {
    String lock_loc = getLockLocation(sshDir);
    File lock = new File(lock_loc);
    
    OiiolTextLogger.appendText("Releasing Lock...");
    if(lock.exists())
    {
        if(lock.delete() == false)
        {
            String failedNodes = "LocalHost";
            throw new FileLockException("PROV-16047",
                            OiixResourceBundle.getString(
                                    "oracle.sysman.prov.remoteinterfaces.resources.RuntimeRes",
                                    "PROV-16047",
                                    new String[]{failedNodes, lock_loc}));
        }
        OiiolTextLogger.appendText("Lock Released");
    }
 }
}
