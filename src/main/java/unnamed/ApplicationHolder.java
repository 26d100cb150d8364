/*
 * Finds the running process's Application object through reflection and keeps it in a static
 * field. hasCustomInstrumentation reports whether the process's instrumentation object belongs to
 * a class other than the platform Instrumentation and ForegroundTracker.ActivityInstrumentation.
 * initApplication must succeed before getApplication is called, because getApplication throws
 * while the field is still null.
 */
package unnamed;

import android.app.Application;
import android.app.Instrumentation;
import android.os.Build;

import com.appsee.AppseeBackgroundUploader;

public class ApplicationHolder
{
    public static boolean hasCustomInstrumentation()
    {
        try
        {
            // The class, method and field names all come from AppseeBackgroundUploader.g. The
            // static method is invoked with a null receiver, and its result is the object whose
            // instrumentation field is read.
            Class holderClass = Class.forName( AppseeBackgroundUploader.g( "" ) );
            Object activityThread = holderClass.getMethod( AppseeBackgroundUploader.g( "" ) ).invoke( null );
            Object instrumentation = ReflectionUtils.getFieldValue( activityThread, AppseeBackgroundUploader.g( "" ) );
            // Gives true only when a value exists and its exact class is neither known class;
            // equals compares exact classes, so a subclass of either still counts as custom.
            return instrumentation != null &&
                   !instrumentation.getClass().equals( Instrumentation.class ) &&
                   !instrumentation.getClass().equals( ForegroundTracker.ActivityInstrumentation.class );
        } catch (Exception ex)
        {
            // Any failure in the reflective lookups gives false, the same answer as an unreplaced
            // instrumentation.
            return false;
        }
    }

    public static boolean initApplication()
    {
        try
        {
            Class holderClass = Class.forName( AppseeBackgroundUploader.g( "" ) );
            // From Gingerbread on, one static call yields the Application. Below that level, a
            // static call returns an intermediate object, and an instance method called on it
            // yields the Application.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                application = (Application) holderClass.getMethod( AppseeBackgroundUploader.g( "" ) ).invoke( null );
            else
            {
                Object activityThread = holderClass.getMethod( AppseeBackgroundUploader.g( "" ) ).invoke( null );
                application = (Application) holderClass.getMethod( AppseeBackgroundUploader.g( "" ) ).invoke( activityThread );
            }
        } catch (Exception ex)
        {
            return false;
        }

        // A reflective call that returns null leaves the field null and gives false, like a thrown
        // exception.
        return application != null;
    }

    public static Application getApplication()
    {
        if (application == null)
            throw new NullPointerException( "" );
        return application;
    }

    private static Application application = null;
}
