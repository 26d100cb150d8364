/*
 * Builds a JSON-ready snapshot of an error, either a thrown exception or a numeric code, together
 * with the stack of each live thread. Each constructor calls populate, which stores the error
 * fields and wraps each thread's formatted trace in a ThreadInfo. toJson then nests those
 * ThreadInfo objects in one array.
 */
package unnamed;

import android.util.Log;

import com.appsee.AppseeBackgroundUploader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CrashReport {
   private String type;
   private Throwable throwable;
   private List<ThreadInfo> threads;
   private String message;

   /**
    * Returns null for a null array; otherwise returns the text of each frame wrapped in separator
    * strings.
    */
   private String formatStackTrace(boolean trimReporterFrames, StackTraceElement[] elements) {
      String result;
      if(elements != null) {
         if(trimReporterFrames) {
            // Keep only the frames below the crash handling classes
            List frames = new ArrayList();
            // Starts at the outermost frame and stops at the first CrashHandler or ErrorReporter
            // frame met from that end; if neither class appears, every frame is kept.
            int index = elements.length - 1;

            while(index >= 0 && !elements[index].getClassName().equals(CrashHandler.class.getName()) && !elements[index].getClassName().equals(ErrorReporter.class.getName())) {
               frames.add(elements[index--]);
            }

            // Frames were gathered outermost first, so reversing them restores innermost-first
            // order.
            Collections.reverse(frames);
            elements = (StackTraceElement[])frames.toArray(new StackTraceElement[frames.size()]);
         }

         // Reserves about 150 characters per frame, e.g. 3,000 for 20 frames.
         StringBuilder builder = new StringBuilder(50 * 3 * elements.length);

         for(int i = 0; i < elements.length; i++) {
            builder.append(AppseeBackgroundUploader.g(""));
            builder.append(elements[i].toString());
            builder.append(AppseeBackgroundUploader.g(""));
         }

         result = builder.toString();
      } else {
         result = null;
      }

      return result;
   }

   private void populate(String type, String message, Throwable throwable, boolean crashed) {
      this.type = type;
      this.message = message;
      this.throwable = throwable;
      this.threads = new ArrayList();
      Map<Thread, StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();

      // Only the calling thread's trace is trimmed, and that thread is flagged current only when
      // crashed is true, so a report built from a code marks no thread.
      for(Thread thread : allStackTraces.keySet()) {
         boolean isCurrent = thread.equals(Thread.currentThread());
         this.threads.add(new ThreadInfo(this, thread.getId(), thread.getName(), crashed && isCurrent, this.formatStackTrace(isCurrent, allStackTraces.get(thread))));
      }
   }

   public JSONObject toJson() throws JSONException {
      JSONObject json = new JSONObject();
      json.put(AppseeBackgroundUploader.g(""), this.type);
      json.put(AppseeBackgroundUploader.g(""), this.message);
      // With org.json, putting null removes the key, so a null type, message or trace is left out
      // of the object.
      json.put(AppseeBackgroundUploader.g(""), this.throwable == null?null:Log.getStackTraceString(this.throwable));
      JSONArray array = new JSONArray();
      Iterator iterator = this.threads.iterator();

      while(iterator.hasNext()) {
         array.put(((ThreadInfo)iterator.next()).toJson());
      }

      json.put(AppseeBackgroundUploader.g(""), array);
      return json;
   }

   public Throwable getThrowable() {
      return this.throwable;
   }

   public CrashReport(Throwable error) {
      this.populate(error.getClass().getName(), error.getMessage(), error, true);
   }

   public CrashReport(int code) {
      this.populate(AppseeBackgroundUploader.g("") + code, (String)null, (Throwable)null, false);
   }
}
