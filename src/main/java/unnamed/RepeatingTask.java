/*
 * Runs an Action repeatedly on the main looper with a fixed delay between runs, rescheduling
 * itself after each run until stop is called. start and stop flip a running flag under a private
 * lock, and the Runnable checks that flag before each run.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.appsee.AppseeBackgroundUploader;

class RepeatingTask
{
    public RepeatingTask( final Action action, final int interval )
    {
        super();
        task = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    synchronized (lock)
                    {
                        // Returning here also skips the reschedule below, which is what ends the
                        // chain of runs after stop.
                        if (!running)
                            return;
                    }

                    action.execute();
                } catch (Exception ex)
                {
                    // An exception from the action is logged, and the next run is still scheduled.
                    SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
                }

                // The interval is in milliseconds and counts from the end of this run, so a slow
                // action stretches the period.
                handler.postDelayed( this, interval );
            }
        };
    }

    public synchronized void start()
    {
        synchronized (lock)
        {
            // The running check makes repeated start calls post only one chain of runs.
            if (!running)
            {
                running = true;
                handler.post( task );
            }
        }
    }

    public synchronized void stop()
    {
        synchronized (lock)
        {
            if (running)
            {
                running = false;
                // removeCallbacks drops a queued run. A run already past its check still posts one
                // more run, which then returns at the check.
                handler.removeCallbacks( task );
            }
        }
    }

    private Handler handler = new Handler( Looper.getMainLooper() );
    private Runnable task = null;
    private boolean running = false;
    private Object lock = new Object();
}
