/*
 * Base for dialogs built from one inflated layout: each constructor inflates the layout named by
 * getLayoutResourceId, lets the subclass bind its views in initView, then sets the inflated view
 * as the dialog content. showDialog applies an 80% dim and a transparent window background before
 * showing.
 */
package com.pelsazo.plusbellelavie.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public abstract class AbstractDialog extends AlertDialog
{
	protected final View dialogView;

	protected AbstractDialog(final Context context)
	{
		super(context);
		// Both abstract methods run here, before subclass field initializers, so a subclass field
		// given an initializer would overwrite whatever initView stored in it.
		dialogView = LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), null);
		initView();
		setViewToDialog();
	}

	protected AbstractDialog(final Context context, final boolean cancelable, final OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		dialogView = LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), null);
		initView();
		setViewToDialog();
	}

	protected AbstractDialog(final Context context, final int theme)
	{
		super(context, theme);
		dialogView = LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), null);
		initView();
		setViewToDialog();
	}

	@Override
	public void show()
	{
		super.show();
	}

	public void showDialog()
	{
		final WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.dimAmount = 0.80f;
		getWindow().setAttributes(windowParams);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		show();
	}

	/**
	 * Package-private, so only subclasses in this package can implement it.
	 */
	abstract void initView();

	abstract int getLayoutResourceId();

	private void setViewToDialog()
	{
		setView(dialogView);
	}
}
