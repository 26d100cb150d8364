/*
 * Singleton that drives the recording session from the app's lifecycle. initialize checks the
 * platform level, the caller, the Application lookup, a declared service and two permissions, then
 * registers itself with ViewRegistry, ForegroundTracker and InputStateMonitor and sends RESUME.
 * start brings the session up according to SessionConfig flags: native extensions, a snapshot, the
 * session manager, the frame renderer and the video recorder with an optional timeout. stopSession
 * sends the session, stops the recorder and may start the upload queue. The stopping flag is set
 * in onForeground and cleared by pause and resumeAfter, and it decides whether stopSession starts
 * uploads.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.appsee.AppseeBackgroundUploader;
import com.appsee.AppseeNativeExtensions;

import java.io.File;
import java.util.List;

public class SessionController implements InputStateMonitor.StateListener, ForegroundTracker.ForegroundListener, ViewRegistry.Listener
{
    public static synchronized SessionController getInstance()
    {
        if (instance == null)
            instance = new SessionController();
        return instance;
    }

    //life cycle--------------------------------------------------------------------
    public void start() throws Exception
    {
        Log2.logDebug( new StringBuilder().insert( 0, AppseeBackgroundUploader.g( "" ) ).append( SessionConfig.getInstance().getServerUrl() ).toString(), 2 );
        // In DEBUG quality, logging goes to level 1 and to a file. stopSession turns file logging
        // off again under the same condition.
        if (SessionConfig.getInstance().getQuality() == SdkLogger.QualityLevel.DEBUG)
        {
            Log2.setLevel( 1 );
            Log2.setFileLogging( true );
        }

        // When isWifiOnly is false, no session starts, and leftover session state and recorder
        // files are discarded through cleanup.
        if (!SessionConfig.getInstance().isWifiOnly())
        {
            cleanup();
            return;
        }

        //check that in cache folder we have some space available
        if (FileUtils.hasCacheSizeAtLeast( SessionConfig.getInstance().getMaxStorageBytes() ))
        {
            // When hasCacheSizeAtLeast returns true for the configured maximum storage bytes, the
            // session is abandoned the same way.
            Log2.logError( AppseeBackgroundUploader.g( "" ), 2 );
            cleanup();
            return;
        }

        //pass control to native part
        if (SessionConfig.getInstance().isLocationEnabled())
        {
            // nativeReady makes the crash handler install and the native a() call happen once per
            // instance, while e() runs on every start.
            if (!nativeReady)
            {
                Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
                CrashHandler.install();
                AppseeNativeExtensions.a();
                nativeReady = true;
            }

            AppseeNativeExtensions.e();
        }

        if (SessionConfig.getInstance().isLogEnabled())
            writeSnapshot();

        ScreenScanner.getInstance().reset();

        //start session and extensions
        SessionManager.getInstance().start();
        if (SessionConfig.getInstance().isGpsEnabled())
            FrameRenderer.getInstance().run();

        if (SessionConfig.getInstance().isGesturesEnabled())
        {
            try
            {
                VideoRecorder.getInstance().start();
                if (SessionConfig.getInstance().isEncryptionEnabled())
                {
                }

                // The frame count is taken as seconds: a count of 30 posts sessionTimeoutTask
                // 30000 ms later, on a main-looper handler created on first use.
                if (SessionConfig.getInstance().getFrameCount() > 0)
                {
                    int timeout = SessionConfig.getInstance().getFrameCount() * 1000;
                    Log2.logDebug( new StringBuilder().insert( 0, AppseeBackgroundUploader.g( "" ) ).append( timeout ).toString(), 1 );
                    if (handler == null)
                        handler = new Handler( Looper.getMainLooper() );
                    handler.postDelayed( sessionTimeoutTask, timeout );
                }
            } catch (Exception ex)
            {
                // A failure in the recorder setup turns gestures off in the config, so later
                // starts skip the recorder, but the session started above keeps running.
                SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
                SessionConfig.getInstance().setGesturesEnabled( false );
            }
        }

        // flushPending runs last, so the views it installs belong to the session just started.
        flushPending();
    }

    //if any session in progress close and send it
    public void stopSession() throws Exception
    {
        // Read before the session is sent. Its value later decides whether logcat is captured.
        boolean monitoring = SessionManager.getInstance().isStarted();

        // The pending timeout is removed so it cannot fire after this session closes.
        if (SessionConfig.getInstance().getFrameCount() > 0 && handler != null)
            handler.removeCallbacks( sessionTimeoutTask );

        //close current session
        try
        {
            if (SessionManager.getInstance().isStarted())
            {
                // Send and recorder stop each catch their own failure, so one failing does not
                // skip the other.
                try
                {
                    SessionManager.getInstance().sendSession();
                } catch (Exception ex)
                {
                    SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
                }
            }

            if (VideoRecorder.getInstance().isRunning())
            {
                try
                {
                    VideoRecorder.getInstance().stop();
                } catch (Exception ex)
                {
                    SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
                }
            }


        } finally
        {
            if (SessionConfig.getInstance().getQuality() == SdkLogger.QualityLevel.DEBUG)
                Log2.setFileLogging( false );

            // While stopping is true, set by onForeground after it stops the queue, the upload
            // queue is not restarted here.
            if (!stopping)
            {
                if (monitoring)
                    Log2.captureLogcat();

                FileUploadQueue.getInstance().start();
            }
        }
    }
    //------------------------------------------------------------------------------

    //removes all cached data
    public void clearData() throws Exception
    {
        // Setting gestures and wifiOnly to false means a later start takes the cleanup path until
        // the config is set again.
        Log2.logDebug( AppseeBackgroundUploader.g( "" ), 2 );
        FileUtils.createCacheDir();
        Refresher.clear();
        SessionConfig.getInstance().setGesturesEnabled( false );
        SessionConfig.getInstance().setWifiOnly( false );
        SessionManager.getInstance().stop( false );
        VideoRecorder.getInstance().reset();
        FileUploadQueue.getInstance().uploadCurrent();
    }

    public void stopVideoRecorder() throws Exception
    {
        if (VideoRecorder.getInstance().isRunning())
            VideoRecorder.getInstance().stop();
    }

    @Override
    public void logMessage( String message )
    {
        ViewEventRecorder.getInstance().recordText( message );
    }

    /**
     * Clears stopping before PAUSE is sent, so a following stopSession starts the upload queue.
     */
    public void pause()
    {
        stopping = false;
        TaskDispatcher.sendServiceAction( TaskDispatcher.ServiceAction.PAUSE );
    }

    /**
     * Run by sessionTimeoutTask once the frame-count delay set in start has passed.
     */
    public void onTimeout()
    {
        Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
        TaskDispatcher.sendServiceAction( TaskDispatcher.ServiceAction.TIMEOUT );
    }

    public void enableRecording()
    {
        // Acts only when the recorder is not paused. It then pauses it and logs one event, so
        // repeated calls log a single event.
        if (!VideoRecorder.getInstance().isPaused())
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 2 );
            VideoRecorder.getInstance().setPaused( true );
            SessionManager.getInstance().logEvent( AppseeBackgroundUploader.g( "" ), null );
        }
    }

    public void disable()
    {
        // Mirrors enableRecording: it unpauses only a paused recorder and logs one event per
        // change.
        if (VideoRecorder.getInstance().isPaused())
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 2 );
            VideoRecorder.getInstance().setPaused( false );
            SessionManager.getInstance().logEvent( AppseeBackgroundUploader.g( "" ), null );
        }
    }

    public void cleanup()
    {
        Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
        //detach current screen
        try
        {
            ViewRegistry.getInstance().stop();
        } catch (Exception ex)
        {
            SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
        }

        //close current session
        if (SessionManager.getInstance().isStarted())
            SessionManager.getInstance().stop( true );

        //disable and dispose video recorder
        if (VideoRecorder.getInstance().isRunning())
        {
            try
            {
                VideoRecorder.getInstance().stop();
                // Both files are named by the server URL followed by a suffix from
                // AppseeBackgroundUploader.g. They are deleted only when the recorder was running.
                File videoFile = FileUtils.getCacheFile( new StringBuilder().insert( 0, SessionConfig.getInstance().getServerUrl() ).append( AppseeBackgroundUploader.g( "" ) ).append( "" ).toString() );
                File encFile = FileUtils.getCacheFile( new StringBuilder().insert( 0, SessionConfig.getInstance().getServerUrl() ).append( AppseeBackgroundUploader.g( "" ) ).append( "" ).toString() );
                FileUtils.deleteRecursively( videoFile );
                FileUtils.deleteRecursively( encFile );
            } catch (Exception ex)
            {
                SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
            }
        }
    }

    //crash handling
    public void resumeAfter( CrashReport crashReporter ) throws Exception
    {
        // With a live session, stalled recorder state is cleared, the session is paused and the
        // crash report is attached before stopSession sends it. Without a live session, a stalled
        // recorder alone still triggers stopSession. In both branches, clearing stopping lets the
        // upload queue start.
        if (SessionManager.getInstance().isStarted())
        {
            VideoRecorder.getInstance().clearStalled();
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 2 );
            SessionManager.getInstance().setPaused( true );
            SessionManager.getInstance().setReporter( crashReporter );

            stopping = false;
            stopSession();
        } else if (VideoRecorder.getInstance().isStalled())
        {
            stopping = false;
            stopSession();
        }
    }

    public void initialize( String sessionID ) throws Exception
    {
        // A repeated call does not initialize again. It forwards a foreground change to
        // ForegroundTracker only when ForegroundTracker is unsupported and the instrumentation is
        // not custom.
        if (started)
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 2 );
            if (ForegroundTracker.isSupported() || ApplicationHolder.hasCustomInstrumentation())
                return;

            ForegroundTracker.getInstance().onForegroundChanged( AppseeBackgroundUploader.g( "" ) );
            return;
        }

        //require api level 8
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
        {
            // Below Froyo, gestures and wifiOnly are switched off, so a later start goes straight
            // to cleanup.
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            SessionConfig.getInstance().setGesturesEnabled( false );
            SessionConfig.getInstance().setWifiOnly( false );
            return;
        }

        if (ReflectionUtils.isCallerApplication())
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return;
        }

        // Must come before checkRequirements, which calls getApplication and would throw while the
        // Application is unset.
        if (!ApplicationHolder.initApplication())
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return;
        }

        if (!checkRequirements())
            return;

        // started is set before the instrumentation check below. A later call therefore takes the
        // early branch even when this call registered no listeners.
        started = true;

        if (ForegroundTracker.isSupported() || !ApplicationHolder.hasCustomInstrumentation())
        {
            // The listeners are registered before registerLifecycle and ViewRegistry.start, so
            // callbacks arising from those reach this controller. RESUME is sent last.
            SessionConfig.getInstance().setSessionId( sessionID );
            ViewRegistry.getInstance().setListener( this );
            ForegroundTracker.getInstance().setListener( this );
            InputStateMonitor.getInstance().setListener( this );
            ForegroundTracker.getInstance().registerLifecycle();
            ViewRegistry.getInstance().start();
            TagStore.getInstance().loadPersisted();
            TaskDispatcher.sendServiceAction( TaskDispatcher.ServiceAction.RESUME );
        } else
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
    }

    /**
     * Returns false at the first failed check: the AppseeBackgroundUploader service component is
     * not declared, or either of two permissions is not granted.
     */
    private boolean checkRequirements()
    {
        //check services and permissions
        Context appContext = ApplicationHolder.getApplication();

        try
        {
            appContext.getPackageManager().getServiceInfo( new ComponentName( appContext, AppseeBackgroundUploader.class ), 0 );
        } catch (PackageManager.NameNotFoundException ignored)
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return false;
        }

        if (appContext.checkCallingOrSelfPermission( AppseeBackgroundUploader.g( "" ) ) != PackageManager.PERMISSION_GRANTED)
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return false;
        } else if (appContext.checkCallingOrSelfPermission( AppseeBackgroundUploader.g( "" ) ) != PackageManager.PERMISSION_GRANTED)
        {
            Log2.logDebug( AppseeBackgroundUploader.g( "" ), 3 );
            return false;
        }

        return true;
    }

    private void writeSnapshot()
    {
        try
        {
            // Writes SnapshotBuilder output to a file named by the server URL plus a suffix. A
            // failure is only logged, and start continues.
            FileUtils.writeToFile( new StringBuilder().insert( 0, SessionConfig.getInstance().getServerUrl() ).append( AppseeBackgroundUploader.g( "" ) ).toString(), SnapshotBuilder.build() );
        } catch (Exception ex)
        {
            SdkLogger.logError( ex, AppseeBackgroundUploader.g( "" ) );
        }
    }

    private void flushPending()
    {
        Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );

        // Posted to the main thread, it installs every tracked view and then scans once. An empty
        // or null view list skips the scan.
        TaskDispatcher.runOnMainThread( new Action()
        {
            @Override
            public void execute() throws Exception
            {
                Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );

                List<ViewTracker> trackers = ViewRegistry.getInstance().getViews();
                if (trackers == null || trackers.isEmpty())
                    return;

                for (ViewTracker tracker : trackers)
                    tracker.install();
                ScreenScanner.getInstance().scan();
            }
        } );
        Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
    }

    //views
    @Override
    public void installDelegates( ViewTracker viewMonitor, List<View> views )
    {
        viewMonitor.installDelegates( views );
    }

    @Override
    public void flushEvents() throws Exception
    {
        // Scans only while a session is live.
        if (SessionManager.getInstance().isStarted())
            ScreenScanner.getInstance().scan();
    }

    @Override
    public void processScreen( ViewTracker viewTracker ) throws Exception
    {
        // The activity is always tracked, but its views are installed only during a live session;
        // views present when a session starts are installed by flushPending.
        viewTracker.trackActivity();
        if (SessionManager.getInstance().isStarted())
            viewTracker.install();
    }

    @Override
    public void onFullscreenChanged( boolean isFullscreen )
    {
        SessionEvent keyboardEvent = ViewEventRecorder.getInstance().findLastEvent( SessionEvent.UiEventType.KEYBOARD );
        // Only a keyboard event recorded within 1250 of the session's elapsed time, in
        // getElapsedTime's units, is updated. Example: an event at 10000 read at 11000 gives 1000,
        // so it is updated; read at 11500 it gives 1500, so it is left as is.
        if (keyboardEvent != null && SessionManager.getInstance().getElapsedTime() - keyboardEvent.getTimestamp() <= 1250)
        {
            Log2.logDebug( new StringBuilder().insert( 0, AppseeBackgroundUploader.g( "" ) ).append( isFullscreen ).toString(), 1 );
            keyboardEvent.setValue( isFullscreen ? AppseeBackgroundUploader.g( "" ) : AppseeBackgroundUploader.g( "" ) );
        }
    }

    @Override
    public void onKeyboardChanged( boolean keyboardOpen, boolean keyboardClosed )
    {
        // When keyboardOpen is true, a KEYBOARD event is added with a value chosen by
        // keyboardClosed. Otherwise a KEYBOARD_HIDE event is added with no value.
        if (keyboardOpen)
            ViewEventRecorder.getInstance().addEvent( SessionEvent.UiEventType.KEYBOARD, keyboardClosed ? AppseeBackgroundUploader.g( "" ) : AppseeBackgroundUploader.g( "" ), null, null );
        else
            ViewEventRecorder.getInstance().addEvent( SessionEvent.UiEventType.KEYBOARD_HIDE, null, null, null );
    }

    //orientation
    @Override
    public void setListener( OrientationTracker.Rotation rotation )
    {
        SessionManager.getInstance().recordState( rotation );
    }

    //foreground
    @Override
    public void onForeground()
    {
        // Stops the upload queue and sets stopping, then restarts view tracking, clears events in
        // both session managers, reloads tags from storage and sends RESUME.
        TaskDispatcher.runNow( new Action()
        {
            @Override
            public void execute() throws Exception
            {
                Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
                FileUploadQueue.getInstance().stop();
                stopping = true;
                ViewRegistry.getInstance().start();
                SessionManager.getInstance().clearEvents();
                SessionManager2.getInstance().clear();
                TagStore.getInstance().reload();
                TaskDispatcher.sendServiceAction( TaskDispatcher.ServiceAction.RESUME );
            }
        } );
    }

    @Override
    public void onBackground()
    {
        // Stops view tracking, then pause clears stopping and sends PAUSE.
        TaskDispatcher.runNow( new Action()
        {
            @Override
            public void execute()
            {
                Log2.logDebug( AppseeBackgroundUploader.g( "" ), 1 );
                ViewRegistry.getInstance().stop();
                pause();
            }
        } );
    }

    private SessionController()
    {
        super();
    }

    /**
     * Kept as a single instance so that removeCallbacks in stopSession cancels the exact Runnable
     * that start posted.
     */
    private Runnable sessionTimeoutTask = new Runnable()
    {
        @Override
        public void run()
        {
            onTimeout();
        }
    };

    private static SessionController instance = null;
    private Handler handler;
    private boolean started = false;
    private boolean nativeReady;
    private boolean stopping = false;
}
