/*
 * Depending on recordCaller, either sends a code-based CrashReport to CrashHandler or stores the
 * calling method's class and name in shared static fields.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

public class ErrorReporter {
   public static String methodName = null;
   public static String className = null;

   public static void report(boolean recordCaller, int errorCode, boolean immediate) throws Exception {
      if(!recordCaller) {
         Log2.logDebug(AppseeBackgroundUploader.g(""), 1);
         CrashHandler.handleCrash(new CrashReport(errorCode), immediate);
         Log2.logDebug(AppseeBackgroundUploader.g(""), 1);
      } else {
         StackTraceElement caller = ReflectionUtils.getCallerElement();
         if(caller == null) {
            // With no caller frame, this throws before either static field changes.
            throw new Exception(AppseeBackgroundUploader.g(""));
         }

         // Dots become slashes, e.g. a.b.C becomes a/b/C.
         className = caller.getClassName().replace('.', '/');
         methodName = caller.getMethodName();
      }

   }

   ErrorReporter() {
   }
}
