/*
 * Hosts the chat fragment under a custom toolbar. onCreate applies resource switches for
 * orientation, slide animation, logo and the minimize icon, builds a left action menu whose clicks
 * route into onOptionsItemSelected, attaches or reuses the fragment, and registers two local
 * broadcast receivers that onDestroy removes. The fragment calls back through onFinish,
 * refreshMenu and updateTitle, and this activity forwards close, minimize, back and restart events
 * to it. Title text comes from persisted chat data or from broadcasts. A second receiver starts
 * activities named in a resource list and passes their results to the NuanMessaging singleton.
 */
package com.ixnotec.chat.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import android.support.v4.content.LocalBroadcastManager;
import com.ixnotec.chat.NuanMessaging;
import com.ixnotec.chat.R;
import com.ixnotec.chat.Responses.GetMessageResponse;
import com.ixnotec.chat.persistence.ChatData;
import com.ixnotec.util.Util;

import java.util.HashMap;

/**
 * Serves as the fragment's action, title and message listener, so the fragment drives finishing,
 * menu refresh and title changes through this activity.
 */
public class NuanceMessagingActivity2 extends AppCompatActivity implements NuanceMessagingFragment.NuanceMessagingFragmentActionListener, NuanceMessagingFragment.TitleUpdateListener, NuanceMessagingFragment.MessageListener {


    Toolbar toolbar;
    private NuanceMessagingFragment nuanceMessagingFragment;
    private ActionMenuView leftMenu;
    private View closeMenuItemView;
    private View minimizeMenuItemView;
    private TextView lblTitle;
    /**
     * Extra key holding the fully qualified class name of the activity to start. It is read by
     * newActivityBroadcastReceiver together with REQUEST_CODE, and that receiver is registered for
     * the LAUNCH_NEW_ACTIVITY action.
     */
    public static final String CLASS_NAME = "com.ixnotec.chat.components.CLASS_NAME";
    public static final String REQUEST_CODE = "com.ixnotec.chat.components.REQUEST_CODE";
    public static final String LAUNCH_NEW_ACTIVITY = "com.ixnotec.chat.components.LAUNCH_NEW_ACTIVITY";
    /**
     * Read once in onCreate from R.bool.showMinimizeIcon. When it is false, onPrepareOptionsMenu
     * returns early and leaves the minimize item's visibility as inflated.
     */
    private boolean showMinimze;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation request is made before setContentView, so the first layout pass already
        // uses portrait.
        if (getBool(R.bool.forcePortrait))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Sets the enter animation for this launch. onFinish plays the matching slide-down exit
        // under the same flag.
        if (getBool(R.bool.slideUpDownActivtyAnim))
            overridePendingTransition(R.anim.slide_up_a, R.anim.no_anim);
        setContentView(R.layout.activity_nuance_chat_2);
        toolbar = (Toolbar) findViewById(R.id.MessagingToolbar);
        setSupportActionBar(toolbar);
        // The built-in title is blanked because the title is drawn in the layout's own
        // toolbar_title TextView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        // Must follow setContentView, since the String overload looks up toolbar_title by id. If
        // the layout lacks that view, the title is silently skipped.
        setMessagingTitle(getTitleFromSharedPreference());
        if (getResources().getBoolean(R.bool.showLogoInTitleBar)) toolbar.setLogo(R.drawable.messaging_logo);
        showMinimze = getBool(R.bool.showMinimizeIcon);
        // May be null if the toolbar layout has no left_menu. initLeftMenuActionListener checks
        // for that.
        leftMenu = (ActionMenuView) toolbar.findViewById(R.id.left_menu);
        initLeftMenuActionListener();
        launchNuanceMessagingFragment();
        listenToMinimizeBroadCast();
        // A separate receiver is used for launch requests. Both receivers are unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(newActivityBroadcastReceiver, new IntentFilter(LAUNCH_NEW_ACTIVITY));
        NuanMessaging.getInstance().setNuanceActivityReference(this);
    }

    /**
     * After recreation the fragment manager has already restored the fragment under TAG, so only
     * the listeners are pointed at this new activity. Otherwise a fragment is built from the
     * intent extras. If there is no intent, nuanceMessagingFragment stays null, and the menu, back
     * and restart handlers fall back to doing nothing or to the default behavior.
     */
    private void launchNuanceMessagingFragment() {
        NuanceMessagingFragment restoredFragment = (NuanceMessagingFragment) getSupportFragmentManager().findFragmentByTag(NuanceMessagingFragment.TAG);
        if (restoredFragment != null) {
            nuanceMessagingFragment = restoredFragment;
            nuanceMessagingFragment.setNuanceMessagingFragmentActionListener(this);
            nuanceMessagingFragment.setTitleUpdateListener(this);
            return;
        }
        Intent intent = getIntent();
        if (intent == null) return;
        // A missing extra yields null, which is passed on unchanged to NuanMessaging.
        HashMap<String, String> engageParams = (HashMap<String, String>) intent.getSerializableExtra("engageParams");
        HashMap<String, String> agentAttributes = (HashMap<String, String>) intent.getSerializableExtra("agentAttrs");
        HashMap<String, String> metaData = (HashMap<String, String>) getIntent().getSerializableExtra("dataPass");
        // When a chat is already running, only engageParams are used to restore it, and agent
        // attributes and metadata are ignored.
        if (NuanMessaging.getInstance().isChatInProgress()) {
            nuanceMessagingFragment = NuanMessaging.getInstance().restoreBrandedMessagingFragment(this, engageParams);
        } else {
            nuanceMessagingFragment = NuanMessaging.getInstance().getBrandedMessagingFragment(this, engageParams, agentAttributes, metaData);
        }
        nuanceMessagingFragment.setNuanceMessagingFragmentActionListener(this);
        nuanceMessagingFragment.setTitleUpdateListener(this);
        // The fragment is added under TAG so that the findFragmentByTag lookup above finds it
        // after a configuration change.
        getSupportFragmentManager().beginTransaction().add(R.id.message_fragment_container, nuanceMessagingFragment, NuanceMessagingFragment.TAG).commit();
    }

    /**
     * Chooses among three display modes in priority order: image only (text cleared, image as
     * background), image above HTML text, or text. In the text mode, a title with at least two
     * newline-separated lines is rebuilt from the raw string with two styles. For "Chat\nOnline",
     * the first line "Chat" gets spans over 0..4 with title_proportion_up and title_up_color, and
     * characters 5..11 get title_proportion_below and title_down_color.
     */
    public void setMessagingTitle(View toolbar_title, String title) {
        // Caching the view lets the String overload reuse it without another lookup.
        lblTitle = (TextView) toolbar_title;
        boolean showTitleImage = getBool(R.bool.showTitleImage);
        if (showTitleImage) {
            lblTitle.setText("");
            lblTitle.setBackgroundResource(R.drawable.ic_title_image);
            return;
        }
        boolean showTitleImageAndText = getBool(R.bool.showTitleImageAndText);
        if (showTitleImageAndText) {
            lblTitle.setText("");
            lblTitle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_title_image, 0, 0);
            lblTitle.setText(Html.fromHtml(title));
            return;
        }
        lblTitle.setText(Html.fromHtml(title));
        String strings[] = title.split("\n");
        if (strings.length >= 2) {
            SpannableString WordtoSpan = new SpannableString(title);
            float titleProportionUp;
            TypedValue typedValue = new TypedValue();
            // The dimen is read through TypedValue as a plain float scale factor rather than as a
            // pixel size. The same TypedValue is reused for the second factor below.
            getResources().getValue(R.dimen.title_proportion_up, typedValue, true);
            titleProportionUp = typedValue.getFloat();
            WordtoSpan.setSpan(new RelativeSizeSpan(titleProportionUp), 0, strings[0].length(), 0);
            WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_up_color)), 0, strings[0].length(), 0);
            float titleProportionBelow;
            getResources().getValue(R.dimen.title_proportion_below, typedValue, true);
            titleProportionBelow = typedValue.getFloat();
            // The +1 skips the newline itself, so the lower style starts at the second line's
            // first character and runs to the end of the title.
            WordtoSpan.setSpan(new RelativeSizeSpan(titleProportionBelow), strings[0].length() + 1, title.length(), 0);
            WordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_down_color)), strings[0].length() + 1, title.length(), 0);
            lblTitle.setText(WordtoSpan);
        }
    }

    /**
     * Looks up toolbar_title lazily on first use. A title arriving while no such view exists is
     * dropped.
     */
    private void setMessagingTitle(String title) {
        if (lblTitle == null)
            lblTitle = (TextView) findViewById(R.id.toolbar_title);
        if (lblTitle != null)
            setMessagingTitle(lblTitle, title);
    }

    /**
     * The localized messaging_title string, with R.string.messaging_title as its resource
     * fallback, is the default handed to the persisted lookup under NUANCE_MESSAGING_TITLE.
     */
    public String getTitleFromSharedPreference() {
        String title = Util.getStringResource(this, "messaging_title", R.string.messaging_title);
        return ChatData.getPersistedData("NUANCE_MESSAGING_TITLE", title);
    }

    /**
     * The ActionMenuView's menu is cast to MenuBuilder so its selections reach
     * onOptionsItemSelected, handled exactly like toolbar menu items. The callback is set before
     * inflation and before action-view listeners are attached.
     */
    private void initLeftMenuActionListener() {
        if (leftMenu != null) {
            ((MenuBuilder) leftMenu.getMenu()).setCallback(new MenuBuilder.Callback() {
                @Override
                public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                    return onOptionsItemSelected(item);
                }

                @Override
                public void onMenuModeChange(MenuBuilder menu) {

                }
            });
            getMenuInflater().inflate(R.menu.menu_messaging_left, leftMenu.getMenu());
            setActionViewListeners(leftMenu.getMenu());
        }
    }

    /**
     * Items with a custom action view get a click listener built from this activity and the item.
     * The listener is attached through InstrumentationCallbacks.setOnClickListenerCalled.
     */
    private void setActionViewListeners(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem menuItem = menu.getItem(i);
            View actionView = MenuItemCompat.getActionView(menuItem);
            if (actionView != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(actionView,new ActionViewClickListener(this, menuItem));
            }
        }
    }

    /**
     * Each menu rebuild creates new item views, so the cached close and minimize views are reset.
     * Their content descriptions are then set after layout through a posted task.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_messaging, menu);
        setActionViewListeners(menu);
        closeMenuItemView = null;
        minimizeMenuItemView = null;
        updateMenuItemContentDescriptionAsync();
        return true;
    }

    /**
     * Runs after each refreshMenu. When showCloseIcon is false, close moves to the overflow.
     * Minimize is looked for in the left menu first, then in the main menu. It is hidden once a
     * post-chat survey shows or the agent has left, shown while a chat is in progress, and
     * otherwise left as it was.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!getBool(R.bool.showCloseIcon)
                && menu.findItem(R.id.action_close) != null)
            menu.findItem(R.id.action_close).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        if (nuanceMessagingFragment != null) {
            if (!showMinimze) {
                /* config to hide the Minimize option */
                return true;
            }
            MenuItem minimizeItem = null;
            if (leftMenu.getMenu().findItem(R.id.action_minimize) != null)
                minimizeItem = leftMenu.getMenu().findItem(R.id.action_minimize);
            else
                minimizeItem = menu.findItem(R.id.action_minimize);
            if ((nuanceMessagingFragment.isPostChatSurveyDisplayed() || nuanceMessagingFragment.hasAgentLeft()) && minimizeItem != null)
                minimizeItem.setVisible(false);
            else if (nuanceMessagingFragment.isChatInProgress() && minimizeItem != null)
                minimizeItem.setVisible(true);
        }
        return true;
    }

    /**
     * Close and minimize are both forwarded to the fragment. Close is reported as consumed, while
     * minimize, like any other id, returns whatever super returns.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            if (nuanceMessagingFragment != null)
                nuanceMessagingFragment.onClose();
        }
        if (id == R.id.action_minimize) {
            if (nuanceMessagingFragment != null)
                nuanceMessagingFragment.onMinimize();
        }
        return id == R.id.action_close || super.onOptionsItemSelected(item);
    }

    /**
     * Posting to a Handler on the current looper defers the lookup until the toolbar has laid out
     * the menu item views. Before that, findViewById would return null.
     */
    private void updateMenuItemContentDescriptionAsync() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                updateMenuItemContentDescription();
            }
        });
    }

    /**
     * Looks up the menu item views by their item ids and skips any that are not found. The
     * TalkBack strings come from Util.getStringResource, with a resource fallback.
     */
    private void updateMenuItemContentDescription() {
        closeMenuItemView = closeMenuItemView != null ? closeMenuItemView : findViewById(R.id.action_close);
        if (closeMenuItemView != null) {
            String descriptionText = Util.getStringResource(this, "close_talkback_text", R.string.close_talkback_text);
            closeMenuItemView.setContentDescription(descriptionText);
        }
        minimizeMenuItemView = minimizeMenuItemView != null ? minimizeMenuItemView : findViewById(R.id.action_minimize);
        if (minimizeMenuItemView != null) {
            String descriptionText = Util.getStringResource(this, "minimize_talkback_text", R.string.minimize_talkback_text);
            minimizeMenuItemView.setContentDescription(descriptionText);
        }
    }


    /**
     * An exact, case-sensitive match against R.array.activitiy_registery. Only class names listed
     * there can be launched through the broadcast.
     */
    private boolean isRegisteredActivity(String className) {
        String[] activitiyStrings = getResources().getStringArray(R.array.activitiy_registery);
        for (String anActivitiyRegestry : activitiyStrings) {
            if (anActivitiyRegestry.equals(className)) {
                return true;
            }
        }
        return false;
    }


    /**
     * When a fragment exists, back goes only to it, and super.onBackPressed is not called.
     */
    @Override
    public void onBackPressed() {
        if (nuanceMessagingFragment != null)
            nuanceMessagingFragment.onBackPressed();
        else
            super.onBackPressed();
    }

    /**
     * Called by the fragment. The transition is overridden right after finish, so the exit slides
     * down.
     */
    @Override
    public void onFinish() {
        finish();
        if (getBool(R.bool.slideUpDownActivtyAnim))
            overridePendingTransition(R.anim.no_anim, R.anim.slide_down_a);
    }

    /**
     * Invalidating makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu again,
     * which updates the minimize visibility.
     */
    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterMinimizeBroadCast();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(newActivityBroadcastReceiver);
    }

    /**
     * One receiver is registered with three filters, one per action. A single unregisterReceiver
     * call removes all three.
     */
    private void listenToMinimizeBroadCast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(broadCastReceiver, new IntentFilter("Finish_NuanceMessagingActivity"));
        broadcastManager.registerReceiver(broadCastReceiver, new IntentFilter("TitleUpdate"));
        broadcastManager.registerReceiver(broadCastReceiver, new IntentFilter("LogoUpdate"));
    }

    private void unRegisterMinimizeBroadCast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.unregisterReceiver(broadCastReceiver);
    }

    /**
     * The finish action ends the activity without the slide-down animation that onFinish applies.
     * LogoUpdate falls back to messaging_logo when the "id" extra is absent.
     */
    private BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("Finish_NuanceMessagingActivity"))
                finish();
            else if (action.equals("TitleUpdate"))
                setMessagingTitle(intent.getStringExtra("title"));
            else if (action.equals("LogoUpdate"))
                toolbar.setLogo(intent.getIntExtra("id", R.drawable.messaging_logo));
        }
    };

    /**
     * Acts only when CLASS_NAME is present and listed in the registry. An optional EXTRA_INTENT is
     * copied onto the new intent. A missing REQUEST_CODE reads as 0. An unknown class is caught
     * and logged, and nothing is started.
     */
    private BroadcastReceiver newActivityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra(CLASS_NAME)) {
                String className = intent.getExtras().getString(CLASS_NAME);
                if (isRegisteredActivity(className)) {
                    try {
                        Class<?> classz = Class.forName(className);
                        Intent newIntent = new Intent(NuanceMessagingActivity2.this, classz);
                        if (intent.hasExtra(Intent.EXTRA_INTENT)) {
                            newIntent.putExtra(Intent.EXTRA_INTENT, (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
                        }
                        startActivityForResult(newIntent, intent.getExtras().getInt(REQUEST_CODE));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Results from activities started by the launch receiver are relayed to listeners held by the
     * NuanMessaging singleton.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NuanMessaging.getInstance().broadcastActivityResultListeners(requestCode, resultCode, data);
    }


    private boolean getBool(int boolId) {
        return getResources().getBoolean(boolId);
    }

    /**
     * Fragment callback that takes the same path as the TitleUpdate broadcast.
     */
    @Override
    public void updateTitle(String title) {
        setMessagingTitle(title);
    }

    @Override
    public void onMessageReceived(GetMessageResponse message) {

    }

    public NuanceMessagingFragment getNuanceMessagingFragment() {
        return nuanceMessagingFragment;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (nuanceMessagingFragment != null)
            nuanceMessagingFragment.onRestart();
    }
}
