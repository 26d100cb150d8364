/*
 * Gathers device, display, network and app facts from the running Android application held by
 * ApplicationHolder, and returns them as plain values for the rest of the package. Screen sizes
 * come from two paths: one from display metrics, one from the device's full size. Both are swapped
 * to height-by-width when the orientation logic decides the display is landscape. Several values
 * (locale, OS release, manufacturer, app version, density) are read once into static fields and
 * then served from those fields for the rest of the process.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.appsee.Dimension;

import java.util.Locale;
import java.util.UUID;

import static com.appsee.AppseeBackgroundUploader.g;

class Clock
{
    /**
     * Zero means not yet read; initDensity fills this and densityDpi together the first time
     * either is needed.
     */
    private static float density = 0F;
    /**
     * These cached strings stay null until their getter first runs, and the null check is what
     * triggers the one-time lookup.
     */
    private static String localeName;
    private static String manufacturer;
    private static String osVersion;
    private static String appVersion;
    private static int densityDpi = 0;

    private static Dimension getMetricDimension(Display display, boolean flag)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        Dimension point = new Dimension(displaymetrics.widthPixels, displaymetrics.heightPixels);
        // Only on SDK 11 and 12 is a resource dimension taken off the metric height: the first
        // resource that exists with a positive size is used, otherwise the second is tried, and if
        // neither qualifies the height is left as is.
        if(Build.VERSION.SDK_INT == 11 || Build.VERSION.SDK_INT == 12)
        {
            Resources resources = ApplicationHolder.getApplication().getResources();
            int resId = resources.getIdentifier(g(""), g(""), g(""));
            if (resId > 0 && resources.getDimensionPixelSize(resId) > 0)
            {
                point.setHeight(point.getHeight() - resources.getDimensionPixelSize(resId));
            }
            else
            {
                int softid = resources.getIdentifier(g(""), g(""), g(""));
                if (softid > 0 && resources.getDimensionPixelSize(softid) > 0)
                    point.setHeight(point.getHeight() - resources.getDimensionPixelSize(softid));
            }
        }

        // Swapping here makes the returned width the display's height when the caller found the
        // display landscape.
        if (flag)
            return new Dimension(point.getHeight(), point.getWidth());
        else
            return point;
    }

    public static NetworkType getNetworkType()
    {
        NetworkType networkType = NetworkType.UNDETERMINED;
        Context context = ApplicationHolder.getApplication();
        // checkCallingOrSelfPermission returns 0 only when the permission is granted, so without
        // it the result stays UNDETERMINED.
        if (context.checkCallingOrSelfPermission(g("")) != 0)
            return networkType;
        networkType = NetworkType.UNDETERMINED;
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(g(""));
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();
        // With no active network the result is DISCONNECTED; a type that matches neither group
        // keeps UNDETERMINED.
        if (netInfo == null)
            networkType = NetworkType.DISCONNECTED;
        else
        if (netInfo.getType() == 1 || netInfo.getType() == 6 || netInfo.getType() == 7 || (Build.VERSION.SDK_INT > 13 && netInfo.getType() == 9))
            networkType = NetworkType.WIFI;
        else
        if (netInfo.getType() == 0 || netInfo.getType() == 4 || netInfo.getType() == 5)
            networkType = NetworkType.MOBILE;
        // A network that exists but is not connected overrides whichever type was chosen above.
        if (netInfo != null && !netInfo.isConnected())
            networkType = NetworkType.DISCONNECTED;

        return networkType;
    }

    @TargetApi(17)
    private static Dimension getRealDimension(Display display, boolean landscape)
    {
        Dimension point = new Dimension();
        // From SDK 17 the full size comes from getRealSize; SDK 12 to 16 read it through
        // reflection, where any failure gives 0 by 0; older versions fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= 17)
        {
            Point size = new Point();
            display.getRealSize(size);
            point.setWidthHeight(size.x, size.y);
        }
        else if (Build.VERSION.SDK_INT >= 13)
        {
            try
            {
                point.setWidthHeight((Integer) Display.class.getMethod(g("")).invoke(display), (Integer) Display.class.getMethod(g("")).invoke(display));
            }
            catch (Exception exception)
            {
                point.setWidthHeight(0, 0);
            }
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 12)
                try
                {
                    point.setWidthHeight((Integer) Display.class.getMethod(g("")).invoke(display), (Integer) Display.class.getMethod(g("")).invoke(display));
                }
                catch (Exception exception3)
                {
                    point.setWidthHeight(0, 0);
                }
            else
                point.setWidthHeight(display.getWidth(), display.getHeight());
        }
        if (landscape)
            return new Dimension(point.getHeight(), point.getWidth());
        else
            return point;
    }

    public static String getDeviceId()
    {
        final StringBuilder sb = new StringBuilder();
        // The builder is filled inside the action, so the returned string holds whatever execute
        // appended by the time runNow returns.
        TaskDispatcher.runNow(new Action() {
            @Override
            public void execute() throws Exception {
                Context context = ApplicationHolder.getApplication();
                if (context.checkCallingOrSelfPermission(g("")) != 0)
                {
                    // Without the permission the id is a prefix plus the Android id, with no
                    // telephony data.
                    sb.append(g("") + getAndroidId());
                }
                else {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(g(""));
                    if (telephonyManager == null) {
                        sb.append(g("") + getAndroidId());
                    } else {
                        // Appending "" turns a null id or serial into the text "null", so hashCode
                        // never runs on null.
                        String deviceId = telephonyManager.getDeviceId() + "";
                        String simId = telephonyManager.getSimSerialNumber() + "";
                        // Most significant bits from the Android id, least significant bits from device id and SIM serial
                        UUID uuid = new UUID((getAndroidId() + "").hashCode(), ((long) deviceId.hashCode() << 32) | (long) simId.hashCode());
                        sb.append(uuid.toString());
                    }
                }
            }
        });

        return sb.toString();
    }

    private static String getAndroidId() {
        return Settings.Secure.getString(ApplicationHolder.getApplication().getContentResolver(), g(""));
    }

    public static int getSdkVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    private static Dimension[] getDisplayDimensions()
    {
        // Index 0 holds the metric-based size and index 1 the full size, both built with the same
        // landscape flag.
        Dimension list[] = new Dimension[2];
        Display display = ((WindowManager)ApplicationHolder.getApplication().getSystemService(g(""))).getDefaultDisplay();
        boolean flag = isLandscape(display);
        list[0] = getMetricDimension(display, flag);
        list[1] = getRealDimension(display, flag);
        return list;
    }

    // Re-reads the dimensions up to three times while either of them has a ratio above 1
    public static Dimension[] getScreenDimensions()
    {
        Dimension list[] = null;
        int i = 3;
        list = getDisplayDimensions();
        // Trace: the first read happens before the loop; each pass sleeps 100 ms and re-reads
        // while i counts 3, 2, 1, so at most four reads happen in all before the last list is
        // returned.
        for (int j = 2; i > 0 && (list[0].getRatio() > 1D || list[1].getRatio() > 1D); j--)
        {
            Log2.logDebug(g(""), 1);
            try
            {
                Thread.sleep(100L);
            }
            catch (InterruptedException e) { }
            list = getDisplayDimensions();
            i = j;
        }

        return list;
    }

    public static String getModel()
    {
        if (isEmulator())
            return g("");
        else
            return Build.MODEL;
    }

    private static boolean isLandscape(Display display)
    {
        Rotation scrOrientation = getScreenOrientation(display);
        return scrOrientation == Rotation.LANDSCAPE || scrOrientation == Rotation.REVERSE_LANDSCAPE;
    }

    public static String getOsVersion()
    {
        if(osVersion == null)
        {
            osVersion = Build.VERSION.RELEASE;
            // The SDK level is only logged here; the cached value is the release string.
            Log2.logDebug((new StringBuilder()).append(g("")).append(Build.VERSION.SDK_INT).toString(), 1);
        }
        return osVersion;
    }

    private static Rotation getScreenOrientation(Display display)
    {
        int width = display.getWidth();
        int height = display.getHeight();
        Rotation result = Rotation.UNDEFINED;
        // The rotation alone does not tell landscape from portrait, so each case is adjusted by
        // whether the current width exceeds the height.
        boolean allowLandscape = width > height;
        switch (display.getRotation())
        {
        // Any rotation value outside the listed cases leaves the result UNDEFINED, which
        // isLandscape treats as not landscape.
        default:
            break;

        case 0:
            result = Rotation.PORTRAIT;
            if (allowLandscape)
                result = Rotation.LANDSCAPE;
            break;

        case 1:
            // Example: rotation 1 on a 1920 by 1080 display stays LANDSCAPE, but on 1080 by 1920
            // it becomes REVERSE_PORTRAIT.
            result = Rotation.LANDSCAPE;
            if (!allowLandscape)
                result = Rotation.REVERSE_PORTRAIT;
            break;

        case 2:
            result = Rotation.REVERSE_PORTRAIT;
            if (allowLandscape)
                result = Rotation.REVERSE_LANDSCAPE;
            break;

        case 3:
            result = Rotation.REVERSE_LANDSCAPE;
            if (!allowLandscape)
                result = Rotation.PORTRAIT;
            break;
        }
        return result;
    }

    private static void initDensity()
    {
        // Density itself is the sentinel, so both fields are read again on a later call only if
        // the density read was 0.
        if(density == 0.0F)
        {
            density = ApplicationHolder.getApplication().getResources().getDisplayMetrics().density;
            densityDpi = ApplicationHolder.getApplication().getResources().getDisplayMetrics().densityDpi;
        }
    }

    public static String getAppVersion()
            throws PackageManager.NameNotFoundException
    {
        if(appVersion == null)
        {
            Context context = ApplicationHolder.getApplication();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing package record is reported with the same checked exception the lookup
            // itself can throw.
            if (packageInfo == null)
                throw new PackageManager.NameNotFoundException(g(""));
            appVersion = packageInfo.versionName;
            // An empty version name is stored as "", which is non-null, so later calls return it
            // without a new lookup.
            if(StringUtils.isEmpty(appVersion))
                appVersion = "";

        }
        return appVersion;
    }

    public static boolean isEmulator()
    {
        // Both checks lowercase the build fields first, so the match ignores case.
        return Build.BRAND.toLowerCase().startsWith(g("")) || Build.MANUFACTURER.toLowerCase().contains(g(""));
    }

    public static float pxToDp(float pixels)
    {
        initDensity();
        // Example: with density 2.0, 300 pixels gives 150 dp.
        return pixels / density;
    }

    public static long getElapsedRealtime()
    {
        return SystemClock.elapsedRealtime();
    }

    public static String getBuildIncrement()
    {
        return Build.VERSION.INCREMENTAL;
    }

    @TargetApi(value=14)
    public static boolean hasMenuKey()
    {
        if(Build.VERSION.SDK_INT >= 14)
        {
            ViewConfiguration viewconfiguration = ViewConfiguration.get(ApplicationHolder.getApplication());
            return viewconfiguration.hasPermanentMenuKey();
        } else
        {
            // SDK levels below 14 are always reported as having a menu key.
            return true;
        }
    }

    public static String getLocale()
    {
        if(localeName == null)
        {
            Locale locale = ApplicationHolder.getApplication().getResources().getConfiguration().locale;
            // Language and country are joined with a separator; the string is built once and
            // returned unchanged on later calls.
            localeName = (new StringBuilder()).append(locale.getLanguage()).append(g("")).append(locale.getCountry()).toString();
        }
        return localeName;
    }

    public static int getDensityDpi()
    {
        initDensity();
        return densityDpi;
    }

    public static float getMemoryUsage()
    {
        float usage = -1F;
        try {
            Runtime runtime = Runtime.getRuntime();
            // Gives the percentage of the current heap that is not free, e.g. 25 MB free of 100 MB
            // total gives 75; -1 is returned if reading fails.
            usage = (1.0F - (float)runtime.freeMemory() / (float)runtime.totalMemory()) * 100F;
        }
        catch (Exception ex) { }
        return usage;
    }

    public static String getManufacturer()
    {
        if(manufacturer == null)
            manufacturer = Build.MANUFACTURER;
        return manufacturer;
    }

    public static Dimension getScreenSize()
    {
        WindowManager wm = (WindowManager) ApplicationHolder.getApplication().getSystemService(g(""));
        Display display = wm.getDefaultDisplay();
        boolean landscape = isLandscape(display);
        // Unlike getScreenDimensions, this returns only the full-size path, with no metric size
        // and no retry.
        Dimension size = getRealDimension(display, landscape);
        return size;
    }

    public static boolean isDisplayLandscape()
    {
        // Goes through the current default display, so the answer can change between calls as the
        // device turns.
        Rotation scrOrientation = getScreenOrientation();
        return scrOrientation == Rotation.LANDSCAPE || scrOrientation == Rotation.REVERSE_LANDSCAPE;
    }

    public static Rotation getScreenOrientation()
    {
        WindowManager wm = (WindowManager)ApplicationHolder.getApplication().getSystemService(g(""));
        return getScreenOrientation(wm.getDefaultDisplay());
    }

    public static float getFontScale()
    {
        return ApplicationHolder.getApplication().getResources().getConfiguration().fontScale;
    }
}
