/*
 * ExoPlayer HTTP source that reports the final URL after redirects. open lets
 * DefaultHttpDataSource connect and follow any redirect, then compares the requested URI with
 * getUri() and calls the listener only when the two differ.
 */
package fr.telrobex.player.core.video.player.exo

import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.common.base.Predicate

class FtvRedirectHttpDataSource(
        /**
         * Callback class to get redirect url
         */
        private val mRedirectListener: RedirectionListener,
        /**
         * @see com.google.android.exoplayer2.upstream.DefaultHttpDataSource
         */
        userAgent: String,
        contentTypePredicate: Predicate<String>?,
        listener: TransferListener?,
        connectTimeoutMillis: Int,
        readTimeoutMillis: Int,
        allowCrossProtocolRedirects: Boolean,
        defaultRequestProperties: HttpDataSource.RequestProperties?
) : DefaultHttpDataSource(userAgent, connectTimeoutMillis, readTimeoutMillis, allowCrossProtocolRedirects, defaultRequestProperties) {
    /**
     * The optional content-type predicate and transfer listener are applied after construction,
     * and only when they are non-null.
     */
    init { contentTypePredicate?.let { setContentTypePredicate(it) }; listener?.let { addTransferListener(it) } }


    interface RedirectionListener {
        fun onRedirect(url: String)
    }

    @Throws(HttpDataSource.HttpDataSourceException::class)
    override fun open(dataSpec: DataSpec): Long {
        val uri = dataSpec.uri.toString()
        // super.open must run first, because getUri reflects the redirected location only once the
        // connection is open. If it throws, no redirect is reported.
        val bytesToRead = super.open(dataSpec)
        val newUri = getUri().toString()
        // The URIs are compared as strings, so a request that lands on a different URL triggers
        // exactly one onRedirect with the new URL, and an unchanged request triggers none.
        if (uri != newUri) mRedirectListener.onRedirect(newUri)
        return bytesToRead
    }
}
