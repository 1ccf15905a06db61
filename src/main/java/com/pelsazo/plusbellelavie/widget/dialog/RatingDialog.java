/*
 * Asks the user for a rating and routes by it. On a rating change, 4 stars or more opens
 * StoreDialog and anything lower opens RatingContactDialog. This dialog dismisses itself after the
 * next one is shown, so for example 4.0 leads to the store and 3.5 to the contact dialog.
 */
package com.pelsazo.plusbellelavie.widget.dialog;

import android.content.Context;
import android.widget.RatingBar;

import com.pelsazo.plusbellelavie.R;

public class RatingDialog extends AbstractDialog
{

	private RatingBar ratingBar;

	private OnSpoilerUserChoice onSpoilerUserChoice;

	public RatingDialog(final Context context)
	{
		super(context);
	}

	public RatingDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public RatingDialog(final Context context, final int theme)
	{
		super(context, theme);
	}

	@Override
	protected void initView()
	{
		ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);

		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				// The threshold is inclusive, so exactly 4 goes to the store, while any value
				// below it, such as 3.5, counts as low.
				if (ratingBar.getRating() >= 4)
				{
					final StoreDialog storeDialog = new StoreDialog(getContext());
					storeDialog.showDialog();
					RatingDialog.this.dismiss();
				}
				else
				{
					final RatingContactDialog contactDialog = new RatingContactDialog(getContext());
					contactDialog.showDialog();
					RatingDialog.this.dismiss();
				}
			}
		});

	}

	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.rating_dialog_fragment;
	}

	public interface OnSpoilerUserChoice
	{
		void onDismiss();
	}
}
