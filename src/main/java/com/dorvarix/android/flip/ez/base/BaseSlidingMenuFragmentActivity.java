/*
 * Builds a left sliding drawer and a shared header for the activities that extend this class.
 * onCreate reads the "menuHeader" intent extra to choose between a header with a menu button and
 * one with a back button. It then attaches a SlidingMenu and fills a DrawerArrayAdapter with a
 * login header row, feature rows, an optional logout row and social link rows.
 * DrawerItemClickListener handles drawer taps: it opens the activity class stored in a row's text
 * view tag, or it opens the URL that getUrl returns for the row's title. Each external action
 * first checks connectivity and shows an alert when the device is offline. The static drawer
 * scroll position is saved when the list stops scrolling and restored before each open.
 */
package com.dorvarix.android.flip.ez.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvarix.android.flip.AppManager;
import com.dorvarix.android.ezone.R;
import com.dorvarix.android.flip.base.BaseActivity;
import com.dorvarix.android.flip.ez.EzApp;
import com.dorvarix.android.flip.ez.activity.BookMarksActivity;
import com.dorvarix.android.flip.ez.activity.DialogActivity;
import com.dorvarix.android.flip.ez.activity.FacebookSettingActivity;
import com.dorvarix.android.flip.ez.activity.LoginActivity;
import com.dorvarix.android.flip.ez.activity.MainActivity;
import com.dorvarix.android.flip.ez.activity.MessageActivity;
import com.dorvarix.android.flip.ez.adapter.DrawerArrayAdapter;
import com.dorvarix.android.flip.ez.model.SocialItem;
import com.dorvarix.android.flip.ez.util.GoogleAnalyticsManager;
import com.dorvarix.android.flip.ez.util.LoginUtils;
import com.dorvarix.android.flip.ez.util.NotificationUtils;
import com.dorvarix.android.flip.ez.util.PreferencesUtils;
import com.dorvarix.android.flip.ez.widget.DrawerHeader;
import com.dorvarix.android.flip.ez.widget.DrawerItem;
import com.dorvarix.android.flip.ez.widget.DrawerSection;
import com.dorvarix.android.flip.util.NetworkStateUtils;
import com.dorvarix.android.flip.util.StringUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Base code for activities with LEFT sliding menu
 * 
 */

public class BaseSlidingMenuFragmentActivity extends BaseActivity {

    private static final String TAG = BaseSlidingMenuFragmentActivity.class.getSimpleName();

    /**
     * Created in onCreate and used without a null check by the header button, back key, menu key
     * and addIgnoreView, so none of these may run before onCreate.
     */
    private SlidingMenu drawerMenu;
    private ListView drawerList;
    private DrawerArrayAdapter drawerAdapter;
    /**
     * Rows appear in the order they are added here; they are appended after the adapter is set,
     * and the menu button calls notifyDataSetChanged before it shows the drawer.
     */
    private ArrayList<DrawerSection> drawerItems;
    /**
     * Always the first row, index 0; its views are filled by setLoginView, not by its own getView.
     */
    protected DrawerLoginHeader drawerLoginHeader;
    /**
     * True on top-level screens, where the menu and right buttons show, the back button hides and
     * the back key asks to exit. Screens opened from the drawer get false through the intent
     * extra.
     */
    protected boolean menuHeader = false;
    /**
     * Set only by HomeKeyEventBroadCastReceiver when the home key is pressed; it is protected so
     * code outside this class can read it.
     */
    protected boolean posterBannerStart = false;
    protected boolean isShowBanner;
    private ImageView mHeaderLogo;
    /**
     * Assigned in setHeader; the setHeaderRightButton methods and the login tap use it without a
     * null check, so they rely on the layout having header_right_button.
     */
    private ImageView mHeaderRightButton;
    private ImageView mHeaderRefreshButton;
    /**
     * Static, so every drawer built by this class and its subclasses shares one remembered scroll
     * position. It holds the first visible row recorded when scrolling stops, and
     * restoreDrawerSelection restores it before the drawer is shown, so the drawer keeps its place
     * from one screen to the next.
     */
    private static int position;

    // Home key broadcast receiver
    protected HomeKeyEventBroadCastReceiver homeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep the soft keyboard hidden
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // check available header items
        menuHeader = getIntent().getBooleanExtra("menuHeader", true);
        // A missing extra defaults to true, so a screen started without it gets the menu header.
        // The header click listeners read drawerMenu only when tapped, and by then it is assigned
        // below.
        this.setHeader(menuHeader);

        /**
         * init menu
         */
        drawerMenu = new SlidingMenu(this);
        drawerMenu.setMode(SlidingMenu.LEFT);
        // With TOUCHMODE_MARGIN a swipe opens the menu only from the screen edge, so gestures
        // elsewhere in the content are not taken by the drawer.
        drawerMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);


        // Slidingmenu offset weight
        int slidingmenuWidth = getResources().getDimensionPixelSize(com.dorvarix.android.flip.R.dimen.slidingmenu_offset);
        // The behind offset is how much content stays visible when the menu is open, so the menu
        // ends up slidingmenu_offset pixels wide. For example, a 1080 px screen with an 800 px
        // dimen gives an offset of 280. A dimen of 1200 would give -120, which is clamped to 0, so
        // the menu covers the full width.
        int offset = Math.max(0, getScreenWidthInPixel() - slidingmenuWidth);


        drawerMenu.setBehindOffset(offset);
        drawerMenu.setFadeDegree(0.35f);
        // SLIDING_CONTENT moves only the content view, not the whole window decor.
        drawerMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

        // Inflated without a parent because setMenu attaches the view to the sliding menu.
        View view = getLayoutInflater().inflate(R.layout.menu, null);
        drawerMenu.setMenu(view);

        // Looked up in the menu view, not in the activity layout, because the list lives in
        // menu.xml.
        drawerList = (ListView) view.findViewById(R.id.left_drawer_child);

        drawerItems = new ArrayList<DrawerSection>();

        drawerAdapter = new DrawerArrayAdapter(this, drawerItems);
        drawerList.setAdapter(drawerAdapter);

        /**
         * Init List item
         */

        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        //monitor the listview stop or not

        drawerList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The position is recorded only once scrolling reaches IDLE, so it is where a
                // fling settled, not a row passed mid-scroll.
                switch (scrollState) {

                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // scrolling stopped
                    position = drawerList.getFirstVisiblePosition();
                    break;

                default:
                    break;
                }
            }
        });

        drawerLoginHeader = new DrawerLoginHeader();
        drawerItems.add(drawerLoginHeader);

        // Feature rows pass an activity class; the social rows below pass null. The click listener
        // opens the class found in a row's text view tag, and when that tag is null it treats the
        // row as a social link by its title.
        DrawerItem messageItm = new DrawerItem(getResources().getString(R.string.message), false, this, MessageActivity.class, R.drawable.function_09, false);
        drawerItems.add(messageItm);

        DrawerItem thumbnailItm = new DrawerItem(getResources().getString(R.string.my_choice), false, this, BookMarksActivity.class, R.drawable.function_10, false);
        drawerItems.add(thumbnailItm);

        DrawerItem notificationItm = new DrawerItem(getResources().getString(R.string.clear_facebook_set), false, this, FacebookSettingActivity.class, R.drawable.function_13, false);
        drawerItems.add(notificationItm);


        // Decided once in onCreate. Opening the drawer later refreshes only the login header
        // views, so this row appears or disappears only when a new activity is created.
        if (LoginUtils.isLogin(this)) {
            CommonButton logoutItm = new CommonButton(getResources().getString(R.string.logout), R.drawable.function_11);
            drawerItems.add(logoutItm);
        }

        DrawerHeader headerItm = new DrawerHeader(getResources().getString(R.string.focus_us), false, null, this, null);
        drawerItems.add(headerItm);

        // These titles also act as keys: the click listener compares the row text against
        // "Facebook", "Google Plus", "Weibo" and "YouTube" and passes it to getUrl, so changing a
        // title changes both the analytics and the URL lookup.
        DrawerItem facebookItm = new DrawerItem("Facebook", false, this, null, R.drawable.function_13, false);
        drawerItems.add(facebookItm);

        DrawerItem googleplusItm = new DrawerItem("Google Plus", false, this, null, R.drawable.function_22, false);
        drawerItems.add(googleplusItm);

        DrawerItem weiboItm = new DrawerItem("Weibo",false, this, null, R.drawable.function_21, false);
        drawerItems.add(weiboItm);

        DrawerItem youtubeItm = new DrawerItem("YouTube", false, this, null, R.drawable.function_18, false);
        drawerItems.add(youtubeItm);


        // Runs on every open, so the login header shows the current login state even after it
        // changed in LoginActivity.
        drawerMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                BaseSlidingMenuFragmentActivity.this.setLoginView(BaseSlidingMenuFragmentActivity.this);

            }
        });

        // The footer icons are looked up in the activity layout and are null-checked, since a
        // subclass layout may not contain them.
        ImageView facebookIc = (ImageView) findViewById(R.id.foot_facebook);
        if (facebookIc != null) {
            facebookIc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                        builder.setMessage(getResources().getString(R.string.no_network_title));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.create().show();
                    } else {
                        final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                        final GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                        // The click is logged to analytics before the link opens, with the stored
                        // "identity" preference passed along.
                        googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_facebook), null, preferencesUtils.getStringProperty("identity"));
                        EzApp appState = ((EzApp) getApplicationContext());
                        SocialItem socialItem = appState.getSocialItem();
                        // The default getUrl returns null, so unless a subclass overrides it the
                        // link comes from the SocialItem held by the application object.
                        String url = getUrl("Facebook");
                        if (StringUtils.isEmpty(url)) {
                            url = socialItem.getFacebookItem().getUrl();
                        }
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        BaseSlidingMenuFragmentActivity.this.startActivity(intent);
                    }

                }
            });
        }

        ImageView footInternet = (ImageView) findViewById(R.id.foot_internet);
        if (footInternet != null) {
            footInternet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                        builder.setMessage(getResources().getString(R.string.no_network_title));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.create().show();
                    } else {
                        final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                        final GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                        googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_website), null, preferencesUtils.getStringProperty("identity"));
                        // The website address comes from a string resource; when it is empty the
                        // tap is logged but nothing opens.
                        String url = getResources().getString(R.string.url_main_site);
                        if (!StringUtils.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            BaseSlidingMenuFragmentActivity.this.startActivity(intent);
                        }

                    }

                }
            });
        }
    }


    /**
     * set whether login or not
     */

    @Override
    protected void setLoginView(final Activity activity) {
        // Called on each drawer open. It switches between the not-logged-in block and the
        // logged-in block and rebinds the login link's listener.
        Boolean isLogin = LoginUtils.isLogin(activity);
        Log.d(TAG, "isLogin:" + isLogin);
        LinearLayout notLoginLayout = (LinearLayout) activity.findViewById(R.id.drawer_login_not_yet_login);
        if (notLoginLayout != null) {
            notLoginLayout.setVisibility(isLogin ? View.GONE : View.VISIBLE);
        }
        LinearLayout drawerLogin = (LinearLayout) activity.findViewById(R.id.drawer_login_header);
        if (drawerLogin != null) {
            // Even an empty listener makes the header clickable, so taps on it are consumed here
            // instead of being passed on.
            drawerLogin.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
        TextView login = (TextView) activity.findViewById(R.id.drawer_login_login);
        if (login != null) {
            login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the drawer without animation before the alert or LoginActivity
                    // appears.
                    drawerMenu.toggle(false);
                    if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                        builder.setMessage(getResources().getString(R.string.no_network_title));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                        builder.create().show();
                    } else {
                        /**
                         * start login activity
                         */
                        startActivity(new Intent(mHeaderRightButton.getContext(), LoginActivity.class));
                    }
                }
            });
        }

        LinearLayout loginedLayout = (LinearLayout) activity.findViewById(R.id.drawer_login_logined);

        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(this);
        if (null != loginedLayout) {
            loginedLayout.setVisibility(isLogin ? View.VISIBLE : View.GONE);

            // The username line shows the stored "login_id", while the second line gets a fixed
            // "logined" string rather than an address.
            String login_id  = preferencesUtils.getStringProperty("login_id");
            TextView name = (TextView) loginedLayout.findViewById(R.id.login_username);
            name.setText(login_id);


            TextView email = (TextView) loginedLayout.findViewById(R.id.login_email);
            email.setText(this.getResources().getString(R.string.logined));


        }
    }

    /**
     * Set header. Menu button or back button available in button.
     * 
     * @param menuHeader
     */

    protected void setHeader(boolean menuHeader) {
        // Subclasses may call this again; the flag is stored so that onBackPressed uses the latest
        // choice.
        Log.d("test", "menuHeader : " + menuHeader);
        this.menuHeader = menuHeader;
        // Left menu button apply.
        LinearLayout menuButton = (LinearLayout) findViewById(R.id.header_menu);
        if (menuButton != null) {
            // The menu button and the back button are opposites: exactly one shows, and each uses
            // GONE to take no space when hidden.
            menuButton.setVisibility(menuHeader ? View.VISIBLE : View.GONE);
            menuButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                    final GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                    googleAnalyticsManager.trackEvent(getResources().getString(R.string.left_drawer), getResources().getString(R.string.left_drawer_button), null, preferencesUtils.getStringProperty("identity"));
                    // Before opening, the saved scroll row is restored and the adapter refreshed;
                    // a second tap while the drawer is open just shows the content again.
                    if (!drawerMenu.isMenuShowing()) {
                        restoreDrawerSelection();
                        drawerAdapter.notifyDataSetChanged();
                        drawerMenu.showMenu();
                    } else {
                        drawerMenu.showContent();
                    }
                }
            });
        }

        // Logo apply.
        mHeaderLogo = (ImageView) findViewById(R.id.header_logo);

        TextView backButton = (TextView) findViewById(R.id.header_back);
        if (null !=  backButton) {
            backButton.setVisibility(menuHeader ? View.GONE : View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Right upper setting button apply
        mHeaderRightButton = (ImageView) findViewById(R.id.header_right_button);
        if (mHeaderRightButton != null) {
            // The right and refresh buttons use INVISIBLE rather than GONE, so they keep their
            // space and the header layout does not shift between the two modes.
            mHeaderRightButton.setVisibility(menuHeader ? View.VISIBLE : View.INVISIBLE);
            mHeaderRightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                    final GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                    googleAnalyticsManager.trackEvent(getResources().getString(R.string.setting), getResources().getString(R.string.setting_button), null, preferencesUtils.getStringProperty("identity"));
                    // After logging the settings event, opens DialogActivity;
                    // setHeaderRightButtonListener replaces this whole listener.
                    startActivity(new Intent(mHeaderRightButton.getContext(), DialogActivity.class));

                }

            });
        }

        // Right upper refresh button apply
        mHeaderRefreshButton = (ImageView) findViewById(R.id.header_refresh_button);
        if (mHeaderRefreshButton != null) {
            mHeaderRefreshButton.setVisibility(menuHeader ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Set bottom bar. To override it.
     * 
     */
    protected void setBottomBar() {
    }

    /**
     * Set back button action, default action is finish current activity.
     */
    protected void setBackButtonAction() {
        finish();
    }

    /**
     * Show dialog for exit
     */

    private void exit(final Context context) {
        // Confirmation shown only from onBackPressed on a menu-header screen with the drawer
        // closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(getResources().getString(R.string.app_confirm_exist));

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                // clear push notifications
                EzApp appState = ((EzApp) context.getApplicationContext());
                // Removes every notification whose id the application object holds before exiting;
                // an empty list skips straight to the exit.
                List<Integer> flats = appState.getFlats();
                for (Integer i : flats) {
                    NotificationUtils.removeNotification(i, context);
                }


                dialog.dismiss();

                // The dialog is dismissed first, then AppManager ends the app using the given
                // context.
                AppManager.getAppManager().AppExit(context);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();

    }

    @Override
    public void onBackPressed() {
        // Call super method as close menu and back back preference.
        if (drawerMenu.isMenuShowing()) {
            // With the drawer open, back only closes it, restoring the saved scroll row first so
            // the next open starts there.
            restoreDrawerSelection();
            drawerMenu.toggle();
        } else {
            // close current page or application
            if (!menuHeader) {
                // Screens opened from the drawer, which have menuHeader false, go back normally;
                // top-level screens ask to exit instead.
                super.onBackPressed();
            } else {

                exit(this);

            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        // The menu key toggles the drawer in both directions and returns true, so the event is
        // consumed and not passed to super.
        case KeyEvent.KEYCODE_MENU:
            restoreDrawerSelection();
            drawerMenu.toggle();
            result = true;
            break;
        default:
            result = super.onKeyUp(keyCode, event);
            break;
        }
        return result;
    }


    private void restoreDrawerSelection() {
        // setSelection jumps the list to the saved first visible row. Because the field is static,
        // a row recorded in one screen's drawer is applied in the next one.
        drawerList.setSelection(position);
    }
    /**
     * Left menu item click listener
     * 
     */

    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every drawer tap needs connectivity, even one that opens an in-app activity; when
            // offline, only the alert shows.
            if (!NetworkStateUtils.isInternetConnected(BaseSlidingMenuFragmentActivity.this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);
                builder.setMessage(getResources().getString(R.string.no_network_title));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();
            } else {
                // Only rows whose view tag reads "drawer_listItem", ignoring case, are handled; a
                // tap on any other row does nothing after the connectivity check.
                if (view.getTag() != null && view.getTag().toString().equalsIgnoreCase("drawer_listItem")) {
                    TextView textView = (TextView) view.findViewById(R.id.drawer_listItem_text);
                    // The text view tag holds the target activity class; null marks a social link
                    // row.
                    Class<?> className = (Class<?>) textView.getTag();
                    if (className != null) {
                        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                        // If Call the Thumbnail tab , pass value to GA
                        String name = className.getSimpleName();
                        // Analytics events are sent only for these simple class names; any other
                        // target opens without an event.
                        if (name.equals("BookMarksActivity")) { // Thumbnail
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.thumbnail), getResources().getString(R.string.thumbnail_view), null, preferencesUtils.getStringProperty("identity"));

                        } else if (name.equals("EmailActivity")) {  // Notification
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.notification), getResources().getString(R.string.notification_view), null, preferencesUtils.getStringProperty("identity"));

                        }

                        // Open the activity bound to the menu item
                        Intent intent = new Intent(BaseSlidingMenuFragmentActivity.this, className);
                        // CLEAR_TOP finishes whatever sits above an existing instance of the
                        // target, so repeated drawer taps do not stack copies. Passing menuHeader
                        // false gives the target a back-button header.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("menuHeader", false);
                        // Closes the drawer with animation while the new screen starts.
                        drawerMenu.toggle(true);
                        startActivity(intent);
                    } else {
                        PreferencesUtils preferencesUtils = PreferencesUtils.getInstance(BaseSlidingMenuFragmentActivity.this);
                        // If Call the Social Network tab , pass value to GA
                        String socialName = "" + textView.getText();

                        // The title was turned into a String by concatenation ("" + text).
                        // Matching ignores case, and a title that matches none of these sends no
                        // event but still goes to getUrl.
                        if (socialName.equalsIgnoreCase("Facebook")) {   // Facebook
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_facebook), null, preferencesUtils.getStringProperty("identity"));
                        } else if (socialName.equalsIgnoreCase("Google Plus")) {   // Google Plus
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_google), null, preferencesUtils.getStringProperty("identity"));
                        } else if (socialName.equalsIgnoreCase("Weibo")) { // Weibo ->
                            // External Link
                            // : Weibo
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_weibo), null, preferencesUtils.getStringProperty("identity"));
                        } else if (socialName.equalsIgnoreCase("YouTube")) {  // YouTube
                            GoogleAnalyticsManager googleAnalyticsManager = GoogleAnalyticsManager.getInstance(BaseSlidingMenuFragmentActivity.this);
                            googleAnalyticsManager.trackEvent(getResources().getString(R.string.external_link), getResources().getString(R.string.external_link_youtube), null, preferencesUtils.getStringProperty("identity"));
                        }

                        // With the default getUrl returning null, a social row logs its event but
                        // opens nothing unless a subclass supplies a URL.
                        String url = getUrl(socialName);
                        if (!StringUtils.isEmpty(url)) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri content_url = Uri.parse(url);
                            intent.setData(content_url);
                            startActivity(intent);
                        }

                    }
                }

            }

        }

    }

    /** Logs the selected item */
    private void selectItem(int position) {

        Log.i(TAG, "Select Item " + position);
    }

    /**
     * URL of the given social network, for child class to override
     * 
     * @param socialName
     */
    protected String getUrl(String socialName) {
        // Used by the footer Facebook icon and by the social rows; a subclass returns a URL for a
        // title such as "Facebook", "Google Plus", "Weibo" or "YouTube".
        return null;
    }

    /**
     * for child class to be added ignore view
     * 
     * @param v
     */
    public void addIgnoreView(View v) {
        // Touches that start on v are not taken as drawer swipes, so a view that scrolls sideways
        // keeps its own gestures.
        this.drawerMenu.addIgnoredView(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setContentView() {
    }

    public void onClickHandler() {

    }

    /**
     * Set right header image button image.
     * 
     * @param drawable
     */
    public void setHeaderRightButtonImage(Integer drawable) {
        System.out.println(mHeaderRightButton + " mHeaderRightButton");
        if (drawable == null) {
            // A null drawable hides the button; otherwise the resource is set as the background,
            // not the image source, and the button is shown.
            mHeaderRightButton.setVisibility(View.GONE);
        } else {
            mHeaderRightButton.setVisibility(View.VISIBLE);
            mHeaderRightButton.setBackgroundDrawable(getResources().getDrawable(drawable));
        }
    }

    /**
     * Set visibility of right header button
     * 
     * @param visibility
     *            set View.VISIBLE/GONE
     * 
     */
    protected void setHeaderRightButtonVisibility(Integer visibility) {
        
        // Only GONE or VISIBLE are applied; any other value, such as INVISIBLE, leaves the button
        // as it was.
        if(visibility == View.GONE||visibility == View.VISIBLE)
            mHeaderRightButton.setVisibility(visibility);
           
    }

    /**
     * Set listener for right header button.
     * 
     * @param onClickListener
     */
    public void setHeaderRightButtonListener(View.OnClickListener onClickListener) {
        // Replaces the listener set in setHeader, so the settings analytics event and the
        // DialogActivity launch no longer happen.
        mHeaderRightButton.setOnClickListener(onClickListener);
    }

    @SuppressLint("NewApi")
    private int getScreenWidthInPixel() {
        Display display = getWindowManager().getDefaultDisplay();

        int width;
        // Display.getSize exists from API 13 on; older devices use getWidth, and both give the
        // width in pixels that onCreate uses for the menu offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }
        return width;
    }

    /**
     * Register Home button receiver
     */
    protected void registerHomeButtonReceiver(){
        // The system sends ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra when home or recents
        // is pressed. The receiver is kept in homeReceiver, the reference needed to unregister it.
        homeReceiver = new HomeKeyEventBroadCastReceiver();
        registerReceiver(homeReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
    /**
     * inner class for the item common button
     * 
     * 
     */
    private class CommonButton implements DrawerSection {

        private final String title;
        private Integer icon;
        /**
         * Overwritten on every getView call, so it refers to the most recently bound row view.
         */
        private LinearLayout linearLayout;

        public CommonButton(String title, Integer icon) {
            super();
            this.title = title;
            this.icon = icon;
        }

        @Override
        public int getViewType() {
            // Its own row type: a reused row of another type would lack its views or keep its
            // click listener.
            return DrawerArrayAdapter.RowType.BUTTON_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {

            View view;
            if (convertView == null) {
                // A recycled convertView is reused, and its icon, background and text are all set
                // again, because it may still show another row's content.
                view = inflater.inflate(R.layout.drawer_list_item, null);
            } else {
                view = convertView;
            }
            ImageView imageView = (ImageView) view.findViewById(R.id.drawer_listItem_imageView);
            if (imageView != null) {
                imageView.setImageResource(icon);
            }
            linearLayout = (LinearLayout) view.findViewById(R.id.drawer_listItem_linear);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(view.getResources().getColor(R.color.menu_collapse));
            }
            TextView textView = (TextView) view.findViewById(R.id.drawer_listItem_text);
            if (textView != null) {
                textView.setText(title);
            }


            // The listener is set on the row view itself and confirms a logout. When the user is
            // not logged in the tap does nothing, although this row is added only while logged in.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // for logout
                    if (LoginUtils.isLogin(BaseSlidingMenuFragmentActivity.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BaseSlidingMenuFragmentActivity.this);

                        builder.setTitle(getResources().getString(R.string.logout_tips));

                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // logout action
                                dialog.dismiss();
                                // After logging out, this screen finishes and MainActivity starts;
                                // its new onCreate sees the logged-out state and leaves out this
                                // row.
                                LoginUtils.logout(BaseSlidingMenuFragmentActivity.this);
                                BaseSlidingMenuFragmentActivity.this.finish();
                                Toast.makeText(BaseSlidingMenuFragmentActivity.this, getResources().getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(BaseSlidingMenuFragmentActivity.this, MainActivity.class);
                                BaseSlidingMenuFragmentActivity.this.startActivity(intent);
                            }
                        });

                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.show();
                    }
                }
            });
            return view;
        }

        @Override
        public String getTitle() {
            return this.title;
        }

    }

    /**
     * inner class for the item Header login
     * 
     * 
     */

    private class DrawerLoginHeader implements DrawerSection {

        public DrawerLoginHeader() {
            super();
        }

        @Override
        public int getViewType() {
            // Gives the login header its own row type, so a recycled view always comes from
            // drawer_list_login_header.
            return DrawerArrayAdapter.RowType.HEADER_LOGIN_ITEM.ordinal();
        }

        @Override
        public View getView(LayoutInflater inflater, View convertView) {

            View view;
            if (convertView == null) {
                view = inflater.inflate(R.layout.drawer_list_login_header, null);
            } else {
                view = convertView;
            }

            // Returned as inflated; its login views are filled later by setLoginView through
            // activity.findViewById when the drawer opens.
            return view;
        }

        @Override
        public String getTitle() {
            // Null because the header has no title of its own.
            return null;
        }

    }

    //monitor the Home keys click

    public class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        /**
         * The extra key and the reason values that the system puts on ACTION_CLOSE_SYSTEM_DIALOGS.
         */
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for this action, so the check matches every
            // broadcast it gets.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    // The home key sets posterBannerStart; a recents press is recognised but
                    // changes nothing, and any other reason is ignored.
                    if (reason.equals(SYSTEM_HOME_KEY)) {
                        // home key pressed
                        posterBannerStart = true;
                    } else if (reason.equals(SYSTEM_RECENT_APPS)) {
                        // recent apps key pressed
                    }
                }
            }
        }
    }

}
