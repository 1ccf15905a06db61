/*
 * Hosts a PBLVPlayer inside a fragment and ties it to the fragment lifecycle, back navigation,
 * analytics and crash logging. Unless isArticleFragmentInstance() returns true, onCreate reads the
 * content type from the arguments and fills the player configuration, and onCreateView inflates
 * the player stub, keeps the player in the protected field and registers this fragment as its
 * navigation and analytics listener. Later callbacks forward resume and pause to the player,
 * attach the crash logger and set the share button visibility, each checking player for null
 * because article instances never inflate it. Subclasses choose the player mode through
 * getPlayerMode.
 */
package com.pelsazo.plusbellelavie.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.crashlytics.android.Crashlytics;
import com.pelsazo.plusbellelavie.PBLVApplication;
import com.pelsazo.plusbellelavie.R;
import com.pelsazo.plusbellelavie.app.PBLVAnalyticsSender;
import com.pelsazo.plusbellelavie.bo.Content;
import com.pelsazo.plusbellelavie.player.PBLVPlayer;

import fr.telrobex.player.config.FtvPlayerConfiguration;
import fr.telrobex.player.freewheel.FreeWheelConfig;
import fr.telrobex.player.tracking.local.CrashLoggerReceiver;

/**
 * Base fragment for player display
 */
public abstract class BasePlayerFragment extends PBLVFragment implements PBLVPlayer.NavigationOnClickListener, PBLVPlayer.PlayerAnalytics, CrashLoggerReceiver.OnCrashLoggerListener {

    /**
     * The argument key holding the content type
     */
    public static final String BASEPLAYER_FRAGMENT_CONTENT_TYPE_EXTRA = "basePlayerFragmentContentTypeExtra";
    /**
     * The PBLVPlayer instance member.
     */
    protected PBLVPlayer player;
    /**
     * The content type read from the arguments
     */
    private Content.ContentType type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Article instances skip all player setup here, so type stays null and no configuration is
        // applied.
        if (isArticleFragmentInstance() == false) {

            // Get the resources extras from the arguments
            if (getArguments() != null) {
                // The cast holds only if the caller stored a Content.ContentType under this key; a
                // missing key leaves type null.
                type = (Content.ContentType) getArguments().getSerializable(BASEPLAYER_FRAGMENT_CONTENT_TYPE_EXTRA);
            }
            // Set player default vars
            final FtvPlayerConfiguration playerConfig = FtvPlayerConfiguration.init(FtvPlayerConfiguration.Environment.PROD);
            // The configuration object returned by init is filled in place: the live serial is a
            // literal while the VOD serial comes from string resources.
            playerConfig.setDefaultVideoCategory("default");
            playerConfig.setEstatSerialLive("APP_ESTAT_SERIAL_LIVE");
            playerConfig.setEstatSerialVod(getString(R.string.estatSerialVod));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For non-article instances the inflated layout must contain R.id.playerStub, and the stub
        // must yield a PBLVPlayer with id R.id.player, or the lookups below fail with a
        // NullPointerException or ClassCastException.
        final View layout = super.onCreateView(inflater, container, savedInstanceState);
        if (isArticleFragmentInstance() == false) {
            // Inflate the player stub
            final ViewStub playerStub = (ViewStub) layout.findViewById(R.id.playerStub);
            playerStub.inflate();
            // The player view exists only after the stub is inflated, so this lookup must follow
            // inflate().
            this.player = (PBLVPlayer) layout.findViewById(R.id.player);
            // Set freeWheel
            final FreeWheelConfig freeConfig = new FreeWheelConfig();
            freeConfig.setMEnv(FreeWheelConfig.ENV.PROD);
            player.setFreeWheelConfig(freeConfig);
            // Set the listeners
            player.setNavigationOnClickListener(this);
            // Together with the navigation listener above, this routes the player's back clicks to
            // onNavigationOnClickListener and its touch analytics to sendTouchEvent.
            player.setPlayerAnalytics(this);
            // Hide share button
            player.setShareVisibility(View.GONE);
            // Set player mode
            player.setPlayerMode(this.getPlayerMode());
        }
        return layout;
    }

    @Override
    public void onResume() {
        if (player != null) {
            // The player is notified before the fragment's own resume runs; onPause keeps the same
            // order, player first, then super.
            player.onParentActivityResume();
        }
        super.onResume();
    }

    @Override
    public void onFulfillDisplayObjects() {
        super.onFulfillDisplayObjects();
        if (player != null) {
            // The share button hidden with GONE in onCreateView is shown here only for subclasses
            // implementing ShareOnClickListener; others get INVISIBLE, which keeps its space in
            // the layout.
            player.setOnCrashLoggerListener(this);
            // Display the share button only if the implementation supports the listener associated to the share button
            player.setShareVisibility(this instanceof PBLVPlayer.ShareOnClickListener ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onPause() {
        if (player != null) {
            player.onParentActivityPause();
        }
        super.onPause();
    }

    @Override
    public void onCustomKeyUpdate(String key, String value) {
        // Crash-log keys reported by the player are forwarded unchanged as Crashlytics custom
        // keys.
        Crashlytics.setString(key, value);
    }

    @Override
    public void sendTouchEvent(boolean isLive) {
        final Bundle params = new Bundle();
        params.putString(PBLVAnalyticsSender.CHAPTER_EXTRA, PBLVAnalyticsSender.CHAPTER_VIDEOS);
        params.putString(PBLVAnalyticsSender.SUB_CHAPTER_EXTRA, "player-videos");
        // The third level separates live from on-demand starts: isLive true gives
        // "lancement-player", false gives "lancement-contenu".
        params.putString(PBLVAnalyticsSender.SUB_SUB_CHAPTER_EXTRA, isLive ? "lancement-player" : "lancement-contenu");
        params.putSerializable(PBLVAnalyticsSender.GESTURE_TYPE_EXTRA, PBLVAnalyticsSender.ATInternetGestureType.sendTouch);
        // The event is logged under this page's content slug through the aggregate's analytics
        // sender.
        getAggregate().getAnalyticsSender().logEvent(getContext(), getContentSlug(), params);
    }

    /**
     * Get the player mode.
     *
     * @return the current player mode
     */
    protected PBLVPlayer.PlayerMode getPlayerMode() {
        // Default mode; subclasses override it, and onCreateView applies the result to the player.
        return PBLVPlayer.PlayerMode.article_video;
    }

    /**
     * Get FreeWheel Root OAS Site Page param
     *
     * @return OAS Root param
     */
    private String getOasSitePage(Content.ContentType type) {
        // Only episode content maps to the replay roots; every other type uses the extract roots,
        // each picked by smartphone versus tablet. A null type throws a NullPointerException at
        // the switch.
        switch (type) {
            case episode:
                return getString(PBLVApplication.getApplicationConstants().isSmartphone ? R.string.oasSitePageRootMobileReplay : R.string.oasSitePageRootTabletReplay);
            default:
                return getString(PBLVApplication.getApplicationConstants().isSmartphone ? R.string.oasSitePageRootMobileExtrait : R.string.oasSitePageRootTabletExtrait);
        }
    }

    /**
     * Get FreeWheel Root FreeWheel Page param
     *
     * @return freeWheel Root param
     */
    private String getRootTag() {
        // Smartphones get the mobile root and every other device the tablet root.
        if (PBLVApplication.getApplicationConstants().isSmartphone) {
            return getString(R.string.oasSiteFreeWheelPageRootMobile);
        }
        return getString(R.string.oasSiteFreeWheelPageRootTablet);
    }

    /**
     * @return true if we are an article fragment instance
     */
    protected boolean isArticleFragmentInstance() {
        // Article subclasses return true to skip player creation in both onCreate and
        // onCreateView.
        return false;
    }

    @Override
    public void onNavigationOnClickListener(View v) {
        // Clicks are ignored while the fragment has no activity or the activity is already
        // finishing.
        if (this.getActivity() != null && this.getActivity().isFinishing() == false) {
            switch (this.player.getPlayerMode()) {
                case article_video:
                    // In article mode a click first leaves fullscreen and only a click outside
                    // fullscreen goes back; punchline mode goes straight back, and any other mode
                    // does nothing.
                    if (this.player.isFullscreen()) {
                        this.player.turnOffFullScreenMode(false);
                    } else {
                        this.getActivity().onBackPressed();
                    }
                    break;
                case punchline:
                    this.getActivity().onBackPressed();
                    break;
            }
        }
    }
}
