/*
 * Shows an alert dialog with an optional error title, a custom or default message, and up to two
 * buttons that run caller-supplied actions. The nested Builder fills in the fields of one
 * ErrorDialog instance, and show() turns those fields into a platform AlertDialog each time it is
 * called. Registering an action through onCancel, onRetry or onOk also switches that button on. OK
 * and Retry share the positive button slot, so only one of them can appear.
 */
package de.zalnono.serviceapp.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import de.zalnono.serviceapp.R;

public class ErrorDialog {

    /**
     * Defaults to true, so the error title is shown unless isError(false) is called.
     */
    private boolean mIsError = true;
    private boolean mHasCancelButton;
    private boolean mHasRetryButton;
    private boolean mHasOkButton;

    private Action mCancelAction;
    private Action mRetryAction;
    private Action mOkAction;

    private Context mContext;
    private String errorMessage;

    /**
     * Builds a fresh AlertDialog from the current field values on every call, so changes made
     * through the Builder after build() still affect later calls.
     */
    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AppTheme_Dialog);

        if (mIsError) {
            builder.setTitle(R.string.error_dialog_title);
        }

        // TextUtils.isEmpty covers both null and "", so either falls back to the default message
        // resource.
        if (TextUtils.isEmpty(errorMessage)) {
            builder.setMessage(R.string.error_dialog_message);
        } else {
            builder.setMessage(errorMessage);
        }


        if (mHasCancelButton) {
            builder.setNegativeButton(R.string.error_dialog_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A button can be enabled without an action (for example via
                    // hasCancelButton(true)); clicking it then only closes the dialog.
                    if (mCancelAction != null) {
                        mCancelAction.action();
                    }
                }
            });
        }

        // OK takes priority over Retry: with both onOk and onRetry set, only the OK button is
        // added and the retry action is never reachable.
        if (mHasOkButton) {
            builder.setPositiveButton(R.string.error_dialog_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mOkAction != null) {
                        mOkAction.action();
                    }
                }
            });
        } else if (mHasRetryButton) {
            builder.setPositiveButton(R.string.error_dialog_retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (mRetryAction != null) {
                        mRetryAction.action();
                    }
                }
            });
        }

        builder.show();


    }

    public interface Action {
        void action();
    }

    /**
     * Every setter writes straight into the single ErrorDialog created in the constructor, and
     * build() returns that same object rather than a copy.
     */
    public static class Builder {
        private ErrorDialog mErrorDialog;

        public Builder(Context context) {
            mErrorDialog = new ErrorDialog();
            mErrorDialog.mContext = context;
        }

        public Builder isError(boolean value) {
            mErrorDialog.mIsError = value;
            return this;
        }

        public Builder hasCancelButton(boolean value) {
            mErrorDialog.mHasCancelButton = value;
            return this;
        }

        public Builder hasRetryButton(boolean value) {
            mErrorDialog.mHasRetryButton = value;
            return this;
        }

        public Builder hasOkButton(boolean value) {
            mErrorDialog.mHasOkButton = value;
            return this;
        }

        public Builder withErrorMessage(String errorMessage) {
            mErrorDialog.errorMessage = errorMessage;
            return this;
        }

        /**
         * Setting an action also turns its button on, so callers need not call
         * hasCancelButton(true) separately; the same holds for onRetry and onOk.
         */
        public Builder onCancel(Action action) {
            hasCancelButton(true);
            mErrorDialog.mCancelAction = action;
            return this;
        }

        public Builder onRetry(Action action) {
            hasRetryButton(true);
            mErrorDialog.mRetryAction = action;
            return this;
        }

        public Builder onOk(Action action) {
            hasOkButton(true);
            mErrorDialog.mOkAction = action;
            return this;
        }

        public ErrorDialog build() {
            return mErrorDialog;
        }

        public void show() {
            mErrorDialog.show();
        }

    }


}
