package fr.telrobex.player.core.exception;

import android.util.Log;

import fr.telrobex.player.core.error.FtvPlayerError;

/**
 * A player failure: the {@link FtvPlayerError} with its message formatted from the given
 * arguments, and technical details joined line by line.
 */
public class FtvPlayerException extends Exception {

    private final int mErrorCode;
    private final boolean mRetry;
    private final StringBuilder mDetails = new StringBuilder();

    public FtvPlayerException() {
        this(FtvPlayerError.UnknowError, null);
    }

    public FtvPlayerException(FtvPlayerError error, String[] messageArgs, String... details) {
        this(error, messageArgs, null, details);
    }

    public FtvPlayerException(FtvPlayerError error, String[] messageArgs, Throwable cause, String... details) {
        // The code and message are read now: GioReturnErrorWithMessage is changed for each error.
        super(messageArgs == null ? error.message : String.format(error.message, (Object[]) messageArgs), cause);
        mErrorCode = error.code;
        mRetry = error.retry;
        for (String detail : details) {
            addExtraDetails(detail);
        }
    }

    public void addExtraDetails(String details) {
        if (mDetails.length() > 0) {
            mDetails.append('\n');
        }
        mDetails.append(details);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDetails() {
        return mDetails.toString();
    }

    public String getErrorStackTrace() {
        return Log.getStackTraceString(this);
    }

    public boolean canRetry() {
        return mRetry;
    }
}
