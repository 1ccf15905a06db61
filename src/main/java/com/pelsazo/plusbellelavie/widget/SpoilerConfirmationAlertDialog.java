/*
 * Shows a non-cancelable confirmation dialog whose inflated layout has three clickable views: yes,
 * no and do-not-display. A click on any of them goes to the one optional listener set through
 * setOnClickListener, which must tell them apart by the clicked view, and then the dialog
 * dismisses itself. showDialog dims the screen behind to 80% and makes the window background
 * transparent before showing.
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
import android.widget.TextView;

import com.pelsazo.plusbellelavie.R;

public final class SpoilerConfirmationAlertDialog extends AlertDialog implements View.OnClickListener
{

	private View dialogView;
	private TextView doNotDisplay;
	private View.OnClickListener onClickListener;
	private Button yes;
	private Button no;

	public SpoilerConfirmationAlertDialog(final Context context)
	{
		super(context);
		// Back presses cannot close it, so the dialog stays up until one of the three views is
		// clicked.
		setCancelable(false);
		initView();
		setViewToDialog();
	}

	@Override
	public void show()
	{
		super.show();
	}

	@Override
	public void onClick(final View view)
	{
		if (onClickListener != null)
		{
			onClickListener.onClick(view);
		}
		// Runs after the listener, so the listener still sees the dialog showing; with no listener
		// set, a click only dismisses.
		dismiss();
	}

	public void setOnClickListener(View.OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
	}

	public void showDialog()
	{
		final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.dimAmount = 0.80f;
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		show();
	}

	private void initView()
	{
		dialogView = LayoutInflater.from(getContext()).inflate(R.layout.spoiler_confirmation_dialog_fragment, null);
		doNotDisplay = (TextView) dialogView.findViewById(R.id.doNotDisplay);

		yes = (Button) dialogView.findViewById(R.id.yes);
		no = (Button) dialogView.findViewById(R.id.no);
		yes.setOnClickListener(this);
		doNotDisplay.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	private void setViewToDialog()
	{
		setView(dialogView);
	}
}
