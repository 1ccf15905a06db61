/*
 * Offers to send feedback by e-mail. The send view builds an ACTION_SEND intent from string
 * resources: the address, the subject and a body of device information. It starts that intent only
 * if some app resolves it, and it dismisses the dialog whether or not one did. The close view only
 * dismisses.
 */
package com.pelsazo.plusbellelavie.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.R;

public final class RatingContactDialog extends AbstractDialog implements View.OnClickListener
{

	private View sendActionButton;
	private View closeButton;

	/**
	 * The constructors are protected and the class is final, so only code in this package, such as
	 * RatingDialog, can create it.
	 */
	protected RatingContactDialog(final Context context)
	{
		super(context);
	}

	protected RatingContactDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	protected RatingContactDialog(final Context context, final int theme)
	{
		super(context, theme);
	}

	@Override
	public void onClick(final View view)
	{
		// Compared by identity against the two views bound in initView.
		if (view == sendActionButton)
		{
			final Intent contactIntent = new Intent(Intent.ACTION_SEND);
			// Lets startActivity work when the dialog's context is not an Activity.
			contactIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			contactIntent.setType("message/rfc822");
			// EXTRA_EMAIL takes an array of recipients, here holding a single address.
			contactIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getContext().getString(R.string.emailPBLVAdress)});
			contactIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.Rating_dialog_emailObject));
			// The emailContent string must take three arguments in this order: device model, SDK
			// level, then the version name.
			contactIntent.putExtra(Intent.EXTRA_TEXT, getContext().getResources()
				.getString(R.string.emailContent, Build.MODEL, Build.VERSION.SDK_INT, BuildConfig.VERSION_NAME));
			// Skips the mail when no app handles it, which avoids ActivityNotFoundException.
			if (contactIntent.resolveActivity(getContext().getPackageManager()) != null)
			{
				getContext().startActivity(contactIntent);
			}
			dismiss();
		}
		else if (view == closeButton)
		{
			dismiss();
		}
	}

	@Override
	void initView()
	{
		sendActionButton = dialogView.findViewById(R.id.sendActionButton);
		closeButton = dialogView.findViewById(R.id.closeButton);
		sendActionButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

	}

	@Override
	int getLayoutResourceId()
	{
		return R.layout.rating_dialog_contact;
	}
}
