/*
 * Shows a fixed list of community blocks in a RecyclerView and reacts to the actions those blocks
 * broadcast. onCreateView sets up the list, its adapter and a disabled swipe-refresh;
 * onRetrieveBusinessObjects rebuilds the wrappers list with a header, three CommunityBlock entries
 * and a special game block, each carrying an Intent whose action is one of the action constants;
 * onFulfillDisplayObjects then hands that list to the adapter. The broadcast listener accepts
 * those five actions and turns each into an email composer, a browser or in-app web view, or an
 * analytics event. The ATInternetMarker methods supply the page's tracking chapter and name.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.atinternet.tracker.CustomVar;
import com.smartnsoft.droid4me.LifeCycle;
import com.smartnsoft.droid4me.app.AppPublics;
import com.smartnsoft.droid4me.ext.app.ActivityAnnotations;
import com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper;
import com.pelsazo.plusbellelavie.BuildConfig;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.bo.CommunityBlock;
import com.pelsazo.plusbellelavie.bo.CommunitySpecialGameBlock;
import com.pelsazo.plusbellelavie.widget.SmartRecyclerView;
import com.pelsazo.plusbellelavie.wrapper.CommunityWrappers;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment which displays the community blocks
 */
@ActivityAnnotations.FragmentAnnotation(fragmentTitleIdentifier = R.string.community, layoutIdentifier = R.layout.recycler_fragment)
public final class CommunityFragment extends PBLVFragment implements AppPublics.BroadcastListenerProvider, PBLVAnalyticsSender.ATInternetMarker {

    /**
     * The intent "Contact" action String
     */
    public static final String CONTACT_ACTION = "contactAction";

    /**
     * The intent "Quizz" action String
     */
    public static final String QUIZZ_ACTION = "quizzAction";

    /**
     * The intent "Take Part" action String
     */
    public static final String TAKE_PART_ACTION = "takePartAction";

    /**
     * The intent "Social Network Click" action String
     */
    public static final String SOCIAL_NETWORK_CLICKED_ACTION = "socialNetworkClickedAction";

    /**
     * The intent "Game" action String
     */
    private static final String GAME_ACTION = "gameAction";

    /**
     * The layout manager.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * The recycler view.
     */
    protected RecyclerView recyclerView;

    /**
     * The smart recycler view adapter.
     */
    protected SmartRecyclerView.PBLVRecyclerAdapter smartRecyclerAdapter;

    /**
     * The content refresh layout.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * A set of objects to display organized into classes used by the {@link com.smartnsoft.recyclerview.wrapper.SmartRecyclerViewWrapper}.
     */
    protected final List<SmartRecyclerViewWrapper<?>> wrappers = new ArrayList<>();

    /**
     * Creates the {@link AppPublics.BroadcastListener broadcast listener}.
     */
    @Override
    public AppPublics.BroadcastListener getBroadcastListener() {
        // A new listener is built on every call; its filter and onReceive rely on the same five
        // action constants, so an action added to one must be added to the other.
        return new AppPublics.BroadcastListener() {
            @Override
            public IntentFilter getIntentFilter() {
                final IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(CONTACT_ACTION);
                intentFilter.addAction(TAKE_PART_ACTION);
                intentFilter.addAction(QUIZZ_ACTION);
                intentFilter.addAction(SOCIAL_NETWORK_CLICKED_ACTION);
                // GAME_ACTION is private yet registered like the public ones, because the game
                // block built in onRetrieveBusinessObjects uses it within this class.
                intentFilter.addAction(GAME_ACTION);
                return intentFilter;
            }

            @Override
            public void onReceive(Intent intent) {
                // Each branch compares by calling equals on the constant, so a null action matches
                // no branch and the broadcast is ignored.
                if (CONTACT_ACTION.equals(intent.getAction())) {
                    final ShareCompat.IntentBuilder intentBuilder = ShareCompat.IntentBuilder.from(getActivity());
                    // The message/rfc822 type targets email apps; the body is the emailContent
                    // resource formatted with the device model, SDK level and app version name.
                    intentBuilder.setType("message/rfc822");
                    intentBuilder.addEmailTo(getString(R.string.emailPBLVAdress));
                    intentBuilder.setSubject(getString(R.string.emailObject));
                    intentBuilder.setText(getResources().getString(R.string.emailContent, Build.MODEL, Build.VERSION.SDK_INT, BuildConfig.VERSION_NAME));
                    final Intent emailIntent = intentBuilder.getIntent();
                    // The composer starts only when some activity resolves the intent, so a device
                    // without an email app gets no ActivityNotFoundException.
                    if (emailIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(emailIntent);
                    }
                } else if (TAKE_PART_ACTION.equals(intent.getAction())) {
                    // Opens the take-part URL from resources in whichever app handles ACTION_VIEW.
                    final Intent takePartIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.takePartUrl)));
                    startActivity(takePartIntent);
                } else if (QUIZZ_ACTION.equals(intent.getAction())) {
                    // Below Lollipop the quiz URL opens in an external viewer; from Lollipop up it
                    // opens in the in-app web view under the quiz title.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.quizzUrl))));
                    } else {
                        openWebview(R.string.communityQuizzTitle, getString(R.string.quizzUrl), false, false);
                    }
                } else if (SOCIAL_NETWORK_CLICKED_ACTION.equals(intent.getAction())) {
                    // The social network name comes from the businessObject extra and is logged as
                    // the event name, under the community chapter with an exit gesture.
                    final String socialNetwork = intent.getStringExtra("businessObject");
                    final Bundle params = new Bundle();
                    params.putString(PBLVAnalyticsSender.CHAPTER_EXTRA, "rejoindre-la-communaute");
                    params.putSerializable(PBLVAnalyticsSender.GESTURE_TYPE_EXTRA, PBLVAnalyticsSender.ATInternetGestureType.sendExit);
                    getAggregate().getAnalyticsSender().logEvent(getContext(), socialNetwork, params);
                } else if (GAME_ACTION.equals(intent.getAction())) {
                    // The game always opens in the in-app web view, with no SDK check unlike the
                    // quiz.
                    openWebview(R.string.communityGameTitle, getString(R.string.gameUrl), false, false);
                }
            }
        };
    }

    /**
     * Initialize the recycler view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // layout fragment inflating
        final View layout = super.onCreateView(inflater, container, savedInstanceState);

        // Initialize the recycler view
        recyclerView = (RecyclerView) layout.findViewById(R.id.recyclerView);

        // LinearLayoutManager must be used for the recycler view
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // A fixed size lets the list skip measuring itself again when item content changes; the
        // next line casts the default item animator to SimpleItemAnimator to turn off change
        // animations.
        recyclerView.setHasFixedSize(true);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // Initialize the recycler adapter
        smartRecyclerAdapter = new SmartRecyclerView.PBLVRecyclerAdapter(getContext());
        // Stable ids let the adapter keep item views matched to their wrappers across the
        // diff-based update in onFulfillDisplayObjects.
        smartRecyclerAdapter.setHasStableIds(true);
        recyclerView.setAdapter(smartRecyclerAdapter);

        // Refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefresh);
        // Pull-to-refresh stays disabled because the blocks are built from local resources;
        // onFulfillDisplayObjects disables it again after each fill.
        swipeRefreshLayout.setEnabled(false);

        return layout;
    }

    @Override
    public void onRetrieveBusinessObjects() throws LifeCycle.BusinessObjectUnavailableException {
        // Clearing first stops repeated retrievals from appending duplicate blocks; the order of
        // the adds is the on-screen order, header first and game block last.
        wrappers.clear();
        wrappers.add(new CommunityWrappers.CommunityHeaderWrappers());
        // Each block takes title, icon, summary and button resources plus the Intent whose action
        // the broadcast listener handles when the block is used.
        final CommunityBlock fanPageBlock = new CommunityBlock(R.string.communityFanPageTitle, R.drawable.ic_comedien, R.string.communityFanPageSummary, R.string.communityFanPageButton, new Intent(TAKE_PART_ACTION));
        wrappers.add(new CommunityWrappers.CommunityBlockWrappers(fanPageBlock));
        final CommunityBlock quizzBlock = new CommunityBlock(R.string.communityQuizzTitle, R.drawable.ic_quizz, R.string.communityQuizzSummary, R.string.communityQuizzButton, new Intent(QUIZZ_ACTION));
        wrappers.add(new CommunityWrappers.CommunityBlockWrappers(quizzBlock));
        final CommunityBlock contactBlock = new CommunityBlock(R.string.communityContactTitle, R.drawable.ic_contact, R.string.communityContactSummary, R.string.communityContactButton, new Intent(CONTACT_ACTION));
        wrappers.add(new CommunityWrappers.CommunityBlockWrappers(contactBlock));
        // The game block takes one extra image drawable and needs its own wrapper type rather than
        // CommunityBlockWrappers.
        final CommunitySpecialGameBlock gameBlock = new CommunitySpecialGameBlock(R.string.communityGameTitle, R.drawable.ic_concours, R.string.communityGameSummary, R.string.communityGameButton, R.drawable.special_game_image, new Intent(GAME_ACTION));
        wrappers.add(new CommunityWrappers.CommunityGameBlockWrappers(gameBlock));
    }

    @Override
    public void onFulfillDisplayObjects() {
        super.onFulfillDisplayObjects();
        super.onFulfillDisplayObjects();
        // Once the business object have been retrieved, fill the adapter
        smartRecyclerAdapter.setWrappersForDiffUtil(wrappers);
        // Disabling the refreshing
        swipeRefreshLayout.setEnabled(false);
    }

    @Override
    public String getChapter() {
        // The tracked page is the community chapter with the community home page name.
        return PBLVAnalyticsSender.CHAPTER_COMMUNITY;
    }

    @Override
    public String getSubChapter() {
        // No sub-chapter is reported for this page.
        return null;
    }

    @Override
    public String getPageName() {
        return PBLVAnalyticsSender.HOME_COMMUNITY;
    }

    @Override
    public CustomVar.CustomVarType getCustomType() {
        // Neither a custom variable type nor a value is supplied for this page.
        return null;
    }

    @Override
    public String getCustomVarValue() {
        return null;
    }

    @Override
    public int getCustomVarId() {
        // Zero goes with the null custom type and value above.
        return 0;
    }

}
