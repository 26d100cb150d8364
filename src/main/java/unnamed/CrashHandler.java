/*
 * Chains a process-wide uncaught exception handler. On a crash it logs the throwable, stops view
 * tracking and hands a CrashReport to SessionController.resumeAfter before passing the exception
 * to the handler installed earlier. handleCrash uses a static lock and flag so that one crash is
 * processed at a time. A caller that finds a crash already in progress waits up to three seconds
 * and returns without reporting. On the main thread the reporting work runs on a helper thread
 * that is joined, so the caller blocks until reporting ends.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

class CrashHandler implements Thread.UncaughtExceptionHandler
{
    public static void install()
    {
        try
        {
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // The instanceof check stops repeated install calls from wrapping a CrashHandler
            // inside another, which would report each crash more than once.
            if (!(current instanceof CrashHandler))
                Thread.setDefaultUncaughtExceptionHandler( new CrashHandler( current ) );
        } catch (Exception ex)
        {
            SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
        }
    }

    CrashHandler( Thread.UncaughtExceptionHandler previousHandler )
    {
        super();
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException( Thread thread, Throwable ex )
    {
        // Reporting runs before the previous handler, since the platform's default handler ends
        // the process.
        handleCrash( new CrashReport( ex ), TaskDispatcher.isMainThread() );

        try
        {
            if (previousHandler != null)
                previousHandler.uncaughtException( thread, ex );
        } catch (Exception exception)
        {
            SdkLogger.logError( exception, AppseeBackgroundUploader.g( "" ) );
        }
    }

    public static void handleCrash( final CrashReport reporter, boolean canWrite )
    {
        try
        {
            SdkLogger.logError( reporter.getThrowable(), AppseeBackgroundUploader.g( "" ) );
            synchronized (lock)
            {
                // While another crash is being handled, this caller waits on the lock for at most
                // 3000 ms, woken early by the notify in the finally block, and then returns
                // without dispatching its own report.
                if (handlingCrash)
                {
                    Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
                    lock.wait( 3000 );
                    return;
                } else
                    handlingCrash = true;
            }

            // canWrite is whether the caller is on the main thread. Otherwise the dispatch is
            // posted through TaskDispatcher.runOnMainThread, so dispatchCrash starts from the main
            // thread in both branches.
            if (canWrite)
                dispatchCrash( reporter );
            else
                TaskDispatcher.runOnMainThread( new Action()
                {
                    @Override
                    public void execute() throws Exception
                    {
                        dispatchCrash( reporter );
                    }
                } );
        } catch (Exception ex)
        {
            SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
        } finally
        {
            // The finally clears the flag and wakes one waiting caller even when the dispatch
            // throws.
            synchronized (lock)
            {
                handlingCrash = false;
                lock.notify();
            }
        }
    }

    private static void dispatchCrash( final CrashReport reporter ) throws Exception
    {
        // On the main thread, the report runs on a new named thread and join blocks until it ends.
        // Off the main thread, it runs directly.
        if (TaskDispatcher.isMainThread())
        {
            Thread thread = new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    reportCrash( reporter );
                }
            }, AppseeBackgroundUploader.g( "" ) );
            thread.start();
            thread.join();
        } else
            reportCrash( reporter );
    }

    private static void reportCrash( CrashReport reporter )
    {
        // Failures are logged and swallowed, so uncaughtException still passes the crash to the
        // previous handler.
        try
        {
            ViewRegistry.getInstance().stop();
            SessionController.getInstance().resumeAfter( reporter );
        } catch (Exception ex)
        {
            SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
        }
    }

    private Thread.UncaughtExceptionHandler previousHandler;

    private static Object lock = new Object();
    private static boolean handlingCrash = false;
}
