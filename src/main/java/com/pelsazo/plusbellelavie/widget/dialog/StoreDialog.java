/*
 * Invites the user to the store page. Clicking the single bound view opens the app's Play Store
 * web address with ACTION_VIEW, which the system hands to whichever app handles that link. The
 * dialog then dismisses itself.
 */
package com.pelsazo.plusbellelavie.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.pelsazo.plusbellelavie.R;

public final class StoreDialog extends AbstractDialog implements View.OnClickListener
{

	private static final String PBLV_STORE_URL = "https://play.google.com/store/apps/details?id=com.pelsazo.plusbellelavie";
	private View storeAccessButton;

	/**
	 * Protected constructors on a final class limit creation to this package; RatingDialog uses
	 * this single-context constructor.
	 */
	protected StoreDialog(final Context context)
	{
		super(context);
	}

	protected StoreDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	protected StoreDialog(final Context context, final int theme)
	{
		super(context, theme);
	}

	@Override
	public void onClick(final View view)
	{
		if (view == storeAccessButton)
		{
			final Intent storeAccessIntent = new Intent(Intent.ACTION_VIEW);
			storeAccessIntent.setData(Uri.parse(PBLV_STORE_URL));
			getContext().startActivity(storeAccessIntent);
			dismiss();
		}
	}

	@Override
	void initView()
	{
		storeAccessButton = dialogView.findViewById(R.id.storeAccessButton);
		storeAccessButton.setOnClickListener(this);
	}

	@Override
	int getLayoutResourceId()
	{
		return R.layout.ratring_store_dialog;
	}
}
