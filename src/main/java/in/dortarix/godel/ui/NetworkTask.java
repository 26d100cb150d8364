/*
 * Runs a subclass's doInBackground on an AsyncTask worker and hands the outcome back through
 * onPostExecute or, if it threw, through onError. Each execute call builds a fresh AsyncTask. Its
 * executeTask wraps either the result or the caught Exception in an AsyncTaskResult, and
 * deliverResult picks the callback by whether the error is set. The default onError shows a
 * non-cancelable "No Internet" dialog with the text from setMessage and reports its dismissal to
 * onAlertDismiss.
 */
package in.dortarix.godel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import in.dortarix.godel.util.DortarixLogger;

public abstract class NetworkTask<Params, Progress, Result> {

    private static final String TAG = NetworkTask.class.getName();
    private String message;
    /**
     * Built once from the constructor's context and reused for every error dialog.
     */
    private final AlertDialog.Builder dialogBuilder;

    public NetworkTask(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onError(Exception error) {
        dialogBuilder
                .setMessage(getMessage())
                .setTitle("No Internet")
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        AlertDialog alertDialog = dialogBuilder.create();

        // The dismiss listener is attached after show. It forwards to onAlertDismiss, which does
        // nothing unless overridden.
        alertDialog.show();

        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onAlertDismiss(dialog);
            }
        });
    }

    protected void onAlertDismiss(DialogInterface dialog) {

    }

    protected void onPostExecute(Result result) {
    }

    public void execute(Params... params) {
        new AsyncTask<Params, Progress, AsyncTaskResult<Result>>() {

            @Override
            protected AsyncTaskResult<Result> doInBackground(Params... params) {
                return executeTask(params);
            }

            @Override
            protected void onPostExecute(AsyncTaskResult<Result> asyncTaskResult) {
                deliverResult(asyncTaskResult);
            }

            protected AsyncTaskResult<Result> executeTask(Params... params) {
                AsyncTaskResult<Result> taskResult;
                // Only Exception is caught; an Error thrown from doInBackground is not wrapped and
                // reaches the AsyncTask itself.
                try {
                    Result result;
                    result = NetworkTask.this.doInBackground(params);
                    taskResult = new AsyncTaskResult<Result>(result);
                } catch (Exception error) {
                    DortarixLogger.trackAndLogException(TAG, "Exception while executing network task " + error.getMessage(), error);
                    taskResult = new AsyncTaskResult<Result>(error);
                }
                return taskResult;
            }

            protected void deliverResult(AsyncTaskResult<Result> bundle) {
                // A null result with no error still goes to onPostExecute, since only a non-null
                // error selects onError.
                if (bundle.getError() != null) {
                    NetworkTask.this.onError(bundle.getError());
                } else {
                    NetworkTask.this.onPostExecute(bundle.getResult());
                }
            }
        }.execute(params);
    }

    public class AsyncTaskResult<T> {

        private T result;
        private Exception error;

        public T getResult() {
            return this.result;
        }

        public Exception getError() {
            return this.error;
        }

        public AsyncTaskResult(T result) {
            this.result = result;
        }

        public AsyncTaskResult(Exception error) {
            this.error = error;
        }
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
