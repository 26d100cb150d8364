/*
 * Uploads pending files one at a time through a ReportClient and deletes each file once it has
 * been fully sent. start loads and sorts the pending list, then drains it on the calling thread
 * until it is empty; running guards against a second drain starting. stop empties the list and
 * asks the client to abort, so the drain ends after the current file. pendingFiles and fileStore
 * each serve as a lock, so stop and uploadCurrent can be called from other threads. uploadCurrent
 * posts event data and applies the returned config, but only while no drain is running.
 */
package unnamed;

import com.appsee.AppseeBackgroundUploader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class FileUploadQueue {

	/**
	 * Set by start and cleared only when processPendingFiles leaves its loop; start, stop and
	 * uploadCurrent all check it.
	 */
	private boolean running = false;
	/**
	 * Created in the constructor and never reassigned. Every read or change of the list
	 * synchronizes on it.
	 */
	private List<File> pendingFiles = null;
	/**
	 * Shared upload client. Chunk uploads and uploadCurrent both lock on it, so their requests do
	 * not interleave.
	 */
	private ReportClient fileStore = new ReportClient();
	private static FileUploadQueue instance;

	public void start() {
		// A call made while a drain is running only logs and returns, so the list is not reloaded
		// mid-drain.
		if(running) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return;
		}
		running = true;
		loadPendingFiles();
		// The drain runs synchronously, so start returns only after the list is empty or stop has
		// cleared it.
		processPendingFiles();
	}
	
	// Load pending files and sort by type priority, then by modification time.
	private void loadPendingFiles() {
		List<File> files = FileUtils.listPendingFiles();
		// Lower numbers sort first, so a .log file (1) comes before a .png file (5); two .png
		// files then go oldest first by lastModified.
		Collections.sort(files, new Comparator<File>() {
			public int compare(File head, File tail) {
				final String headType = StringUtils.getExtension(head.getName());
				final String tailType = StringUtils.getExtension(tail.getName());
				int headPriority = typePriority(headType);
				int tailPriority = typePriority(tailType);
				return headPriority < tailPriority ? -1 : headPriority > tailPriority ? 1 : head.lastModified() < tail.lastModified() ? -1 : head.lastModified() > tail.lastModified() ? 1 : 0;
			}
		});

		// Dump pending files.
		StringBuilder result = new StringBuilder(files.size() * 50);
		for(File file : files)
			result.append(new StringBuilder().insert(0, file.getName()).append(AppseeBackgroundUploader.g("")).toString());
		Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(result).toString(), 1);

		// Replaces the contents rather than appending, so entries left over from an earlier run
		// are dropped.
		synchronized (pendingFiles) {
			pendingFiles.clear();
			pendingFiles.addAll(files);
		}
	}

	private void processPendingFiles() {
		// Each pass takes the head of the list under the lock but uploads outside it, so stop can
		// clear the list while a file is being sent.
		do {
			File file;
			// Get next file which needs to be submitted.
			synchronized (pendingFiles) {
				if(!pendingFiles.isEmpty()) {
					file = pendingFiles.get(0);
					pendingFiles.remove(0);
				} else {
					break;
				}
			}
			
			// Does file still exists?
			if(!file.exists()) {
				Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).append(AppseeBackgroundUploader.g("")).toString(), 1);
				continue;
			}
			
			// Do we have an action for this kind of file?
			if(!isKnownType(StringUtils.getExtension(file.getName()))) {
				Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).toString(), 1);
				// Files with an unrecognised extension are removed from disk rather than left for
				// the next start.
				FileUtils.deleteFile(file);
				continue;
			}
			
			// Drop files that hold no valid JSON.
			if(StringUtils.getExtension(file.getName()).equals("") && !isValidJson(file)) {
				Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).toString(), 1);
				FileUtils.deleteFile(file);
				continue;
			}
			
			// Submit the file.
			JSONObject eventResult = null;
			try {
				// parseFile returns null when the file was skipped, aborted or not fully sent, and
				// deleteRelatedFiles ignores a null result.
				eventResult = parseFile(file);
				// Delete the session's related files when the result allows it.
				if(StringUtils.getExtension(file.getName()).equals("")) {
					deleteRelatedFiles(eventResult, StringUtils.removeExtension(file.getName()));
				}
			} catch (Exception e) {
				// Log error.
				SdkLogger.logError(e, new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).toString());
			}
		} while (true);

		// Nothing more to submit, stop the submitter.
		Log2.log(AppseeBackgroundUploader.g(""), 2);
		// Cleared only after the loop exits, which lets start run again.
		running = false;
	}

	/**
	 * Chooses a target URL from the file name, then sends the file in 102400-byte chunks along
	 * with each chunk's offset and the total length. The file is deleted only if no chunk upload
	 * threw, and the response to the last chunk is returned.
	 */
	private JSONObject parseFile(File file) throws IOException {
		JSONObject eventResult = null;
		long fileLength = file.length();
		Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).append(AppseeBackgroundUploader.g("")).toString(), 2);
		
		// By default the name without its extension is used; .log files and the current file use
		// the configured server URL, and .png files take the first piece of the split name.
		String serverUrl = StringUtils.removeExtension(file.getName());
		if(StringUtils.getExtension(file.getName()).equals("log") || isCurrentFile(file.getName()))
			serverUrl = SessionConfig.getInstance().getServerUrl();
		if(StringUtils.getExtension(file.getName()).equals("png"))
			serverUrl = file.getName().split(AppseeBackgroundUploader.g(""))[0];
		// A null URL leaves the file on disk and returns null.
		if(serverUrl == null) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return eventResult;
		}
		
		boolean aborted = false;
		// While the session is paused and recording is off, eligible files stay in place for a
		// later run.
		if(SessionManager.getInstance().isPaused() && isEligibleFile(file.getName()) && !SessionConfig.getInstance().isRecordingEnabled()) {
			Log2.log(AppseeBackgroundUploader.g(""), 2);
			return eventResult;
		}
		
		long offset = 0;
		// For a 250000-byte file, chunks start at 0, 102400 and 204800, and the last one holds
		// 45600 bytes. If a read still yields data after that, the offset check below returns null
		// and the file is not deleted.
		byte[] buffer = FileUtils.readBytes(file, 0L, 102400L);
		while(buffer != null && buffer.length > 0 && !aborted) {
			// Eligible files wait while uploads are enabled but the clock is not READY; returning
			// null here keeps the file on disk.
			if(isEligibleFile(file.getName()) && SessionConfig.getInstance().isUploadEnabled() && Clock.getStatus() != Clock.Status.READY) {
				Log2.log(AppseeBackgroundUploader.g(""), 2);
				return null;
			}
			if(offset >= fileLength) {
				Log2.log(AppseeBackgroundUploader.g(""), 1);
				return null;
			}
			Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getName()).append(AppseeBackgroundUploader.g("")).append(offset).append(AppseeBackgroundUploader.g("")).append(fileLength).toString(), 1);
			
			// Upload the segment.
			synchronized (fileStore) {
				try {
					eventResult = fileStore.uploadChunk(buffer, serverUrl, file.getName(), offset, fileLength);
				} catch (Exception e) {
					// A failed chunk ends the loop and keeps the file rather than deleting it.
					aborted = true;
					SdkLogger.logErrorWithTrace(e, AppseeBackgroundUploader.g(""), false);
				}
			}
			offset += buffer.length;
			buffer = FileUtils.readBytes(file, offset, 102400L);
		}
		if(!aborted)
			FileUtils.deleteFile(file);
		return !aborted ? eventResult : null;
	}

	/**
	 * Reads the whole file and counts it as valid only if it parses as a non-empty JSON object. A
	 * parse failure, or an empty object through the thrown exception, is logged and gives false.
	 */
	private boolean isValidJson(File file) {
		boolean result = false;
		try {
			JSONObject object = new JSONObject(FileUtils.readString(file));
			if(object == null || object.length() != 0)
				result = true;
			else
				throw new JSONException(AppseeBackgroundUploader.g(""));
		} catch (JSONException e) {
			SdkLogger.logError(e, new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(file.getAbsoluteFile()).append(AppseeBackgroundUploader.g("")).append(SessionConfig.getInstance().getServerUrl()).toString());
		}
		return result;
	}

	/**
	 * Acts only when a response exists and its flag, read with a default of false, is not set. It
	 * then looks up two files named from the session id plus a suffix and deletes each one it
	 * finds.
	 */
	private void deleteRelatedFiles(JSONObject eventResult, String sessionId) {
		if(eventResult != null && !eventResult.optBoolean(AppseeBackgroundUploader.g(""), false)) {
			Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(sessionId).toString(), 1);
			File layoutFile = FileUtils.findFile(new StringBuilder().insert(0, sessionId).append(AppseeBackgroundUploader.g("")).append("").toString());
			if(layoutFile != null)
				FileUtils.deleteFile(layoutFile);
			File screenshotFile = FileUtils.findFile(new StringBuilder().insert(0, sessionId).append(AppseeBackgroundUploader.g("")).append("").toString());
			if(screenshotFile != null)
				FileUtils.deleteFile(screenshotFile);
		}
	}

	/**
	 * The current file is never eligible; for any other file, eligibility depends only on the
	 * extension.
	 */
	private boolean isEligibleFile(String fileName){
		if(isCurrentFile(fileName))
			return false;
		String fileType = StringUtils.getExtension(fileName);

		return fileType.equals("") || fileType.equals("");
	}

	/**
	 * Compares the whole file name, ignoring case, with the renderer's base path.
	 */
	private boolean isCurrentFile(String fileName) {
		return  fileName.equalsIgnoreCase(FrameRenderer.getBasePath());
	}

	private boolean isKnownType(String type) {
		return typePriority(type) > 0;
	}

	/**
	 * Maps an extension to its upload order. An unlisted extension logs and gives 0, which
	 * isKnownType treats as unknown.
	 */
	private int typePriority(String type) {
		if(type.equals("log"))
			return 1;
		if(type.equals(""))
			return 2;
		if(type.equals(""))
			return 3;
		if(type.equals(""))
			return 4;
		if(type.equals("png"))
			return 5;
		if(type.equals("ico"))
			return 6;
		Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(type).toString(), 1);
		return 0;
	}

	private FileUploadQueue() {
		pendingFiles = new ArrayList<File>();
	}
	/**
	 * Creates the single instance on first use; the method lock keeps two threads from building
	 * separate queues.
	 */
	public static synchronized FileUploadQueue getInstance() {
		if(instance == null)
			instance = new FileUploadQueue();
		return instance;
	}
	
	/**
	 * Only logs when no drain is running. Otherwise it empties the list, so the drain ends after
	 * its current file, and asks the client to abort its request.
	 */
	public void stop() {
		Log2.log(AppseeBackgroundUploader.g(""), 1);
		if(!running) {
			Log2.log(AppseeBackgroundUploader.g(""), 1);
			return;
		}
		
		synchronized (pendingFiles) {
			pendingFiles.clear();
		}
		fileStore.abortRequest();
	}

	/**
	 * Skipped while a drain runs. Otherwise it posts event data under a freshly generated session
	 * id, applies the returned JSON to the session config, and records success or failure in
	 * RequestStats and Refresher. Any exception is logged and not rethrown.
	 */
	public void uploadCurrent() throws JSONException{
		if(running) {
			SdkLogger.logMessage(AppseeBackgroundUploader.g(""));
			return;
		}

		String fileName = SessionConfig.getInstance().generateSessionId();
		try {
			synchronized (fileStore) {
				JSONObject eventResult = fileStore.postEventData(fileName);
				Refresher.onSuccess();
				Log2.log(new StringBuilder().insert(0, AppseeBackgroundUploader.g("")).append(eventResult.toString()).toString(), 1);
				// Apply the server's config.
				SessionConfig.getInstance().loadFromJson(eventResult);
			}
			RequestStats.getInstance().recordSuccess();
		} catch (Exception e) {
			// Log error.
			SdkLogger.logErrorWithTrace(e, AppseeBackgroundUploader.g(""), false);
			RequestStats.getInstance().recordFailure();
			Refresher.onFailure();
		}
	}
}
