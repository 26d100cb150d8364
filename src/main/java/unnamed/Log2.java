/*
 * Static logger: log drops messages below a shared level, adds the thread id, writes to the
 * Android log, and when file logging is on also appends through FileUtils. When the LOGCAT feature
 * flag is set, captureLogcat runs a process and copies its output into a cache file, limited by
 * time and by a size cap counted in bytesWritten.
 */
package unnamed;

import android.util.Log;

import com.appsee.AppseeBackgroundUploader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class Log2 {
   private static boolean fileLogging;
   /**
    * Messages with a priority below this are dropped; with the default of 3, the Log.d branch in
    * log is reached only after setLevel lowers the level.
    */
   private static int level = 3;
   /**
    * Running size of the capture file, starting from the file's existing length and shared by
    * dumpLogcat and writeToFile.
    */
   private static long bytesWritten = 0L;

   public static void captureLogcat() {
      SessionConfig config = SessionConfig.getInstance();
      if(config.getFeatureFlags().contains(FeatureFlag.LOGCAT)) {
         try {
            dumpLogcat();
         } catch (Exception e) {
            // Exceptions from the capture are logged here instead of being passed to the caller.
            SdkLogger.logError(e, AppseeBackgroundUploader.g(""));
         }
      }

   }

   private static void dumpLogcat() throws Exception {
      Process process = Runtime.getRuntime().exec(AppseeBackgroundUploader.g(""));
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      FileOutputStream stream = null;
      // Logged first so the reader knows where the already captured output ends
      String marker = AppseeBackgroundUploader.g("") + new Date();
      Log.d("", marker);
      long start = TimeUtils.getTimeMillis();
      bytesWritten = 0L;

      try {
         String line;
         do {
            // Stops after one second of reading, even if the marker has not yet come back.
            if(TimeUtils.getTimeMillis() - start > 1000L) {
               return;
            }

            line = reader.readLine();
            if(line == null) {
               return;
            }

            if(line.contains(marker)) {
               return;
            }

            // The file is opened only on the first line that is not the marker, so a capture that
            // ends at once creates nothing. A header string is written before that first line.
            if(stream == null) {
               File file = FileUtils.getCacheFile(AppseeBackgroundUploader.g(""));
               if(file.exists()) {
                  bytesWritten = file.length();
               }

               stream = new FileOutputStream(file, true);
               if(!writeToFile(stream, AppseeBackgroundUploader.g(""))) {
                  return;
               }
            }
         } while(writeToFile(stream, line));
      } finally {
         if(stream != null) {
            stream.close();
         }

         reader.close();
         process.destroy();
      }
   }

   public static void setFileLogging(boolean enabled) {
      fileLogging = enabled;
   }

   public static void setLevel(int newLevel) {
      level = newLevel;
   }

   public static void log(String text, Exception error, int priority, boolean asError) {
      if(priority >= level) {
         if(text == null) {
            text = "";
         }

         String message = text;
         if(error != null) {
            message = text + AppseeBackgroundUploader.g("") + error + AppseeBackgroundUploader.g("") + Log.getStackTraceString(error);
         }

         message = AppseeBackgroundUploader.g("") + Thread.currentThread().getId() + AppseeBackgroundUploader.g("") + message;
         // Example: with the level at 1, priority 1 goes to Log.d, while priority 3 or asError
         // goes to Log.e.
         if(!asError && priority < 3) {
            Log.d("", message);
         } else {
            Log.e("", message);
         }

         if(fileLogging) {
            FileUtils.appendLog(message);
         }
      }

   }

   public static void log(String text, int priority) {
      logDebug(text, priority);
   }

   public static void logError(String text, int priority) {
      log(text, (Exception)null, priority, true);
   }

   // Appends the line unless the file would grow past 1 MB
   private static boolean writeToFile(FileOutputStream stream, String line) throws Exception {
      boolean written = false;
      byte[] bytes = (line + AppseeBackgroundUploader.g("")).getBytes();
      // The count grows before the check, so a rejected line still adds to it. Example: at
      // 1,048,000 bytes, a 600-byte line brings the count to 1,048,600, is skipped, and the false
      // result ends the capture.
      bytesWritten += (long)bytes.length;
      if(bytesWritten < 1048576L) {
         stream.write(bytes);
         written = true;
      }

      return written;
   }

   public static void logDebug(String text, int priority) {
      log(text, (Exception)null, priority, false);
   }

   public static int getLevel() {
      return level;
   }
}
