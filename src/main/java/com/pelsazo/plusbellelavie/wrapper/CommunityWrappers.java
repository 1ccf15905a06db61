/*
 * Builds the community screen's rows: a header of four social network buttons, a generic block
 * with a call-to-action button, and a game block that also shows an image. Header taps broadcast
 * CommunityFragment.SOCIAL_NETWORK_CLICKED_ACTION with the network's name and then open that
 * network's link through ACTION_VIEW. Block buttons broadcast the Intent carried by their business
 * object, so the block data, not the row, decides what a tap does. These wrappers extend
 * SmartRecyclerViewWrapper directly and override no id or diff hash.
 */
package com.pelsazo.plusbellelavie.wrapper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.smartnsoft.droid4me.support.v4.content.LocalBroadcastManager;
import com.smartnsoft.recyclerview.attributes.SmartRecyclerAttributes;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.bo.CommunityBlock;
import com.pelsazo.plusbellelavie.bo.CommunitySpecialGameBlock;
import com.pelsazo.plusbellelavie.fragment.CommunityFragment;

/**
 * Contains all the wrappers and attributes compatible with the {@link com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper} concept.
 */
public abstract class CommunityWrappers
{

  public final static class CommunityHeaderWrappers
      extends SmartRecyclerViewWrapper<Void>
  {

    public CommunityHeaderWrappers()
    {
      // The header carries no data: the wrapper is built with a null Void object, and everything
      // shown comes from the layout and string resources.
      super(null, PBLVApplication.Wrappers.CommunityHeader.ordinal(), R.layout.item_community_header);
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, Void businessObject)
    {
      return new CommunityHeaderAttributes(view);
    }

    /**
     * One instance is the click listener for all four buttons; onClick tells them apart by
     * comparing the clicked view's reference.
     */
    private final static class CommunityHeaderAttributes
        extends SmartRecyclerAttributes<Void>
        implements View.OnClickListener
    {

      private final ImageButton facebook;

      private final ImageButton twitter;

      private final ImageButton instagram;

      private final ImageButton dailymotion;

      private int businessObjectIdentifier = -1;

      private CommunityHeaderAttributes(View view)
      {
        super(view);
        facebook = (ImageButton) view.findViewById(R.id.facebook);
        twitter = (ImageButton) view.findViewById(R.id.twitter);
        instagram = (ImageButton) view.findViewById(R.id.instagram);
        dailymotion = (ImageButton) view.findViewById(R.id.dailymotion);
      }

      @Override
      public void onBusinessObjectUpdated(Void businessObject, boolean freshObject)
      {
        super.onBusinessObjectUpdated(businessObject, freshObject);
        // Listeners are attached again on each binding; setting the same listener again just
        // replaces the previous one.
        facebook.setOnClickListener(this);
        twitter.setOnClickListener(this);
        instagram.setOnClickListener(this);
        dailymotion.setOnClickListener(this);
      }

      @Override
      public void onClick(View view)
      {
        final Context context = view.getContext();
        // Both values stay null when the clicked view is none of the four buttons, and the check
        // below then turns the click into a no-op.
        String socialNetworkLink = null;
        String socialNetworkName = null;
        if (view == facebook)
        {
          socialNetworkLink = context.getString(R.string.facebookLink);
          socialNetworkName = "facebook";
        }
        else if (view == twitter)
        {
          socialNetworkLink = context.getString(R.string.twitterLink);
          socialNetworkName = "twitter";
        }
        else if (view == instagram)
        {
          socialNetworkLink = context.getString(R.string.instagramLink);
          socialNetworkName = "instagram";
        }
        else if (view == dailymotion)
        {
          socialNetworkLink = context.getString(R.string.dailymotionLink);
          socialNetworkName = "dailymotion";
        }
        // A click proceeds only when one of the four buttons matched: the broadcast is sent first,
        // then ACTION_VIEW with the parsed link lets the system choose an app to open it.
        if (socialNetworkLink != null)
        {
          final Intent intent = new Intent(CommunityFragment.SOCIAL_NETWORK_CLICKED_ACTION);
          // The lowercase network name travels under the extra key "businessObject", which
          // receivers must read with that exact key.
          intent.putExtra("businessObject", socialNetworkName);
          LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
          context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(socialNetworkLink)));
        }
      }
    }

  }

  public final static class CommunityBlockWrappers
      extends SmartRecyclerViewWrapper<CommunityBlock>
  {

    public CommunityBlockWrappers(CommunityBlock item)
    {
      super(item, PBLVApplication.Wrappers.CommunityBlock.ordinal(), R.layout.item_community_block);
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, CommunityBlock businessObject)
    {
      return new CommunityBlockAttributes(view);
    }

    private final static class CommunityBlockAttributes
        extends SmartRecyclerAttributes<CommunityBlock>
    {

      private final TextView title;

      private final ImageView icon;

      private final TextView summary;

      private final Button button;

      private int businessObjectIdentifier = -1;

      private CommunityBlockAttributes(View view)
      {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        icon = (ImageView) view.findViewById(R.id.icon);
        summary = (TextView) view.findViewById(R.id.summary);
        button = (Button) view.findViewById(R.id.button);
      }

      @Override
      public void onBusinessObjectUpdated(final CommunityBlock businessObject, boolean freshObject)
      {
        super.onBusinessObjectUpdated(businessObject, freshObject);
        title.setText(businessObject.title);
        // icon is a drawable resource id, since it goes to setImageResource.
        icon.setImageResource(businessObject.icon);
        summary.setText(businessObject.summary);
        button.setText(businessObject.button);
        // Each binding replaces the listener so that it captures the block now shown.
        button.setOnClickListener(new View.OnClickListener()
        {

          @Override
          public void onClick(View v)
          {
            // Broadcasts the block's own Intent object unchanged, so every tap sends that same
            // instance.
            LocalBroadcastManager.getInstance(context).sendBroadcast(businessObject.intent);
          }

        });
      }
    }

  }

  public final static class CommunityGameBlockWrappers
      extends SmartRecyclerViewWrapper<CommunitySpecialGameBlock>
  {

    public CommunityGameBlockWrappers(CommunitySpecialGameBlock item)
    {
      super(item, PBLVApplication.Wrappers.CommunitySpecialGameBlock.ordinal(), R.layout.item_community_game_block);
    }

    @Override
    protected Object extractNewViewAttributes(Context context, View view, CommunitySpecialGameBlock businessObject)
    {
      return new CommunitySpecialGameBlockAttributes(view);
    }

    private final static class CommunitySpecialGameBlockAttributes
        extends SmartRecyclerAttributes<CommunitySpecialGameBlock>
    {

      private final TextView title;

      private final ImageView icon;

      private final TextView summary;

      private final Button button;

      private final ImageView image;

      private int businessObjectIdentifier = -1;

      private CommunitySpecialGameBlockAttributes(View view)
      {
        super(view);
        title = (TextView) view.findViewById(R.id.title);
        icon = (ImageView) view.findViewById(R.id.icon);
        summary = (TextView) view.findViewById(R.id.summary);
        button = (Button) view.findViewById(R.id.button);
        image = (ImageView) view.findViewById(R.id.image);
      }

      @Override
      public void onBusinessObjectUpdated(final CommunitySpecialGameBlock businessObject, boolean freshObject)
      {
        // Views are refreshed only when a different object instance is bound: its identity hash is
        // compared with the one last bound, and -1 stands for nothing bound yet. An equal but
        // distinct instance still triggers a full rebind.
        final int identifier = System.identityHashCode(businessObject);
        if (businessObjectIdentifier != identifier)
        {
          title.setText(businessObject.title);
          icon.setImageResource(businessObject.icon);
          summary.setText(businessObject.summary);
          button.setText(businessObject.button);
          // image, like icon, is a drawable resource id.
          image.setImageResource(businessObject.image);
          button.setOnClickListener(new View.OnClickListener()
          {

            @Override
            public void onClick(View v)
            {
              LocalBroadcastManager.getInstance(context).sendBroadcast(businessObject.intent);
            }

          });
          // Recorded only after a full rebind, so binding this instance again returns without
          // touching the views.
          businessObjectIdentifier = identifier;
        }
      }
    }

  }

}
