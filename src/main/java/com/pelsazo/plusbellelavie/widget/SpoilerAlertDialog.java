/*
 * Shows a non-cancelable spoiler warning dialog, built from an inflated layout whose action
 * button, do-not-display text and close button all send their clicks to this dialog. The
 * constructor inflates and wires the views and then sets that layout as the dialog content.
 * showDialog dims the screen behind the dialog before showing it. Every button dismisses the
 * dialog, and the two dismissing choices first notify the registered choice listener.
 */
package com.pelsazo.plusbellelavie.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsazo.plusbellelavie.R;

public final class SpoilerAlertDialog
    extends AlertDialog
    implements View.OnClickListener
{
  private ImageView icon;

  private TextView title;

  private TextView explanation;

  private Button actionButton;

  private TextView doNotDisplay;

  private ImageButton close;

  private View dialogView;

  private OnSpoilerUserChoice onSpoilerUserChoice;

  public SpoilerAlertDialog(Context context)
  {
    super(context);
    // Not cancelable, so neither the back key nor a touch outside closes it; only the three
    // buttons do.
    setCancelable(false);
    initView();
    bindViews();
    setViewToDialog();
  }

  @Override
  public void show()
  {
    super.show();
  }

  public interface OnSpoilerUserChoice
  {

    void onDismiss();
  }

  @Override
  public void onClick(View view)
  {
    // Views are matched by identity against the inflated fields; the do-not-display and close
    // branches call the listener, so it must be set before those buttons are used.
    if (view == actionButton)
    {
      setSpoilerActivationStatus();
      dismiss();
    }
    else if (view == doNotDisplay)
    {
      onSpoilerUserChoice.onDismiss();
      dismiss();
    }
    else if (view == close)
    {
      onSpoilerUserChoice.onDismiss();
      dismiss();
    }
  }

  public void setOnSpoilerUserChoice(OnSpoilerUserChoice onSpoilerUserChoice)
  {
    this.onSpoilerUserChoice = onSpoilerUserChoice;
  }

  public void showDialog()
  {
    final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
    // 0.8 darkens the window behind the dialog to 80%, and the transparent background lets the
    // inflated layout set the visible shape.
    windowParams.dimAmount = 0.8f;
    getWindow().setAttributes(windowParams);
    getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    show();
  }

  private void initView()
  {
    // Inflated with a null parent because the dialog supplies its own container once setView is
    // called.
    dialogView = LayoutInflater.from(getContext()).inflate(R.layout.spoiler_dialog_fragment, null);
    icon = (ImageView) dialogView.findViewById(R.id.icon);
    title = (TextView) dialogView.findViewById(R.id.title);
    explanation = (TextView) dialogView.findViewById(R.id.explanation);
    actionButton = (Button) dialogView.findViewById(R.id.actionButton);
    doNotDisplay = (TextView) dialogView.findViewById(R.id.doNotDisplay);
    close = (ImageButton) dialogView.findViewById(R.id.close);
    actionButton.setOnClickListener(this);
    doNotDisplay.setOnClickListener(this);
    close.setOnClickListener(this);
  }

  private void setViewToDialog()
  {
    setView(dialogView);
  }

  private void setSpoilerActivationStatus()
  {

  }

  private void bindViews()
  {

  }


}
