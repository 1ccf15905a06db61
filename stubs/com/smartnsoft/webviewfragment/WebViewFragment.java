// Stand-in for the webviewfragment library's WebViewFragment (com.smartnsoft.webviewfragment), written from the app's callers.
package com.smartnsoft.webviewfragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.smartnsoft.droid4me.support.v4.app.SmartFragment;

/**
 * A fragment showing a web view which loads the URL given in its arguments under {@link #PAGE_URL_EXTRA}, with a progress bar while a page
 * loads.
 */
public abstract class WebViewFragment<A>
    extends SmartFragment<A>
{

  public static final String PAGE_URL_EXTRA = "pageUrlExtra";

  private WebView webView;

  private ProgressBar progressBar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    final FrameLayout layout = new FrameLayout(inflater.getContext());
    webView = new WebView(inflater.getContext());
    webView.getSettings().setJavaScriptEnabled(true);
    progressBar = new ProgressBar(inflater.getContext());
    webView.setWebViewClient(new WebViewClient()
    {
      @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon)
      {
        progressBar.setVisibility(View.VISIBLE);
      }

      @Override
      public void onPageFinished(WebView view, String url)
      {
        progressBar.setVisibility(View.GONE);
      }
    });
    layout.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    layout.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    return layout;
  }

  @Override
  public void onRetrieveDisplayObjects()
  {
  }

  @Override
  public void onRetrieveBusinessObjects()
      throws BusinessObjectUnavailableException
  {
  }

  @Override
  public void onFulfillDisplayObjects()
  {
    webView.loadUrl(getArguments().getString(PAGE_URL_EXTRA));
  }

  @Override
  public void onSynchronizeDisplayObjects()
  {
  }

  @Override
  public void onDestroyView()
  {
    webView.destroy();
    super.onDestroyView();
  }

}
