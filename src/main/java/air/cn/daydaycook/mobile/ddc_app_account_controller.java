/*
 * Runs the account area of the app in one activity. It swaps pages into the account_container view
 * through the fragment manager and keeps a custom action bar and a bottom button bar in step with
 * whichever page is shown. Child pages ask for navigation through the callback methods implemented
 * here; each of these reaches an inflate method, which pushes a new page under the name held in
 * CurrentPageName and then calls setActionBar. The back arrow, its label and the device back key
 * all go through goBackHandle. It reads the name of the top back stack entry, pops that entry and
 * redraws the bar, so CurrentPageName and the back stack names must stay consistent. Profile
 * editing uploads the form, and the picture if one was chosen, then restarts this activity so the
 * pages reload.
 */
package air.cn.daydaycook.mobile;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.facebook.Session;
import com.google.android.youtube.player.YouTubePlayer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Implements the callback interfaces of its child pages, of the list adapter and of createForm.
 * Calls from those pages land in the shift, redirect, update and success methods below, which turn
 * them into fragment transactions.
 */
public class ddc_app_account_controller extends YouTubeFailureRecoveryActivity implements

        account_signin_controller.Communicator,
        account_myDDC_Controller.Communicator,
        account_myDDC_SignUP_Controller.Communicator,
        account_setting.Communicator,
        recipe_list_adapter_2cols.OnItemClickListener,
        individual_recipe.Communicator,
        Bottom_button_bar.Communicator,
        createForm.OnUploadSuccessListener,
        createForm.OnUpdateSuccessListener,
        createForm.OnDeleteSuccessListener,
        MealPlannerController.Communicator
{
    /**
     * The application object, cast once in onCreate. It supplies the login state, the current
     * language code, the user's id and password, typefaces and the image loader setup used
     * throughout.
     */
    private DayDayCook ddc;
    /**
     * Cached in onCreate and used for every transaction and pop; getFragmentManager() returns the
     * same manager, and goBackHandle mixes the two.
     */
    private FragmentManager mFragmentManger;
    private ImageView account_myddc_action_bar_button_setting;
    private ImageView account_myddc_action_bar_button_back;
    private TextView account_myddc_action_bar_button_back_text;
    private TextView account_myddc_action_bar_text;
    private ImageView account_myddc_action_bar_button_share;
    private ImageView account_myddc_action_bar_button_edit;
    /**
     * Set only when an account_signin_controller attaches, so onActivityResult forwards results to
     * the sign-in page and to no other page.
     */
    private Fragment CurrentFragment;
    /**
     * Name of the page now on screen, one of the fixed upper-case strings used by setActionBar and
     * goBackHandle. When another page is pushed, this value becomes the name of the new back stack
     * entry. It stays null until the first page is placed, so that page is added without a back
     * stack entry.
     */
    private String CurrentPageName;
    private Bottom_button_bar bottom_button_bar;
    private account_setting setting_fragment;
    private win_size_getter wsg;
    /**
     * Set by shift_to_myDDC and renew_setting. While true, inflateMyDDCFragment places a fresh
     * page without a back stack entry even when asked to pop, and the next onStart clears the
     * whole back stack and resets the flag.
     */
    private boolean isRenewed = false;
    /**
     * Id and type of the last detail page opened with a non-null argument. The action bar's edit
     * button reads both, and the empty-string start values keep that button inert until a detail
     * page has been opened.
     */
    private String recent_recipe_id = "";
    private String recent_recipe_type = "";
    private String lastRecipe = "";
    /**
     * Kept after the share button opens it, so that onActivityResult can continue to the feed
     * dialog once a Facebook login started from the dialog completes.
     */
    private share_dialog shareDialog = null;
    private int fragment_count = 0;
    private ActionBar actionBar;
    private boolean editedHandle = false;
    /**
     * Filled by the registerReceiver override and emptied by the unregisterReceiver override, so
     * it lists the receivers registered through this activity that have not yet been unregistered.
     */
    private ArrayList<BroadcastReceiver> receiverkeeper = new ArrayList<>();
    private Bookmark_button bookmark_button;
    /**
     * Result of the last updateProfilePic call. It is false until a request returns a non-empty
     * answer, and the profile save handler checks it before storing a new password.
     */
    private boolean profileSaved = false;

    /**
     * Clears the shared temporary picture folder when the activity is destroyed; this also happens
     * on the finish() calls that restart it after a profile save.
     */
    @Override
    protected void onDestroy()  //刪除暫存圖片
    {
        deleteTempImage();
        super.onDestroy();
    }

    /**
     * Hides the soft keyboard from whichever view holds focus. When nothing is focused there is no
     * window token to use, so the call does nothing.
     */
    private void dismissKeyboard()   //隱藏鍵盤
    {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (getCurrentFocus() != null)
        {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs for every fragment attached to this activity: it records the sign-in page for result
     * forwarding, reloads the ad in the bottom bar and hides the keyboard so it does not stay open
     * over the new page.
     */
    @Override
    public void onAttachFragment(Fragment fragment)    //fragment過渡時監聽做的事
    {
        super.onAttachFragment(fragment);
        if(fragment instanceof account_signin_controller)
            CurrentFragment = fragment;
        // bottom_button_bar is only built after page_control in onCreate, so the first page can
        // attach while the field is still null.
        if(bottom_button_bar != null)
            bottom_button_bar.loadAd();
        dismissKeyboard();
    }

    @NonNull
    @Override
    public FragmentManager getFragmentManager()
    {
        return super.getFragmentManager();
    }

    /**
     * Empties both the memory and disk caches of the Universal Image Loader to give memory back
     * when the system asks for it.
     */
    @Override
    public void onLowMemory()
    {
        super.onLowMemory();

        System.gc();
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Passes activity results on in two steps. The sign-in page gets them first, through
     * CurrentFragment. Then the active Facebook session, if any, gets the same result so a login
     * started from here can finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.w("I am in Activity", String.valueOf(requestCode));
        Log.w("I am in Activity", String.valueOf(resultCode));
        if(data != null) Log.w("I am in Activity", data.toString());


        if (CurrentFragment != null)
        {
            CurrentFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (Session.getActiveSession() != null)
        {
            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            // If the share dialog is still open and the session just became open, the user was
            // sent to log in from the share dialog, so the feed post continues without a second
            // tap on share.
            if (shareDialog != null && shareDialog.isShowing() && Session.getActiveSession() != null && Session.getActiveSession().isOpened() )
            {
                shareDialog.showFeedDialog();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // its pages are anonymous fragments, which the framework cannot make again: a re-created screen starts afresh
        super.onCreate(null);
        setContentView(R.layout.ddc_app_account_v01);
        RelativeLayout view = (RelativeLayout) findViewById(R.id.Content);
        // Measures the screen once; its width sets the bottom bar height later in this method.
        wsg = new win_size_getter(this);
        ddc = (DayDayCook) this.getApplicationContext();
        ddc.imageLoaderInit();
        mFragmentManger = getFragmentManager();
        // Every push or pop of the back stack hides the keyboard, which covers pages left by the
        // back button while a text box still had focus.
        mFragmentManger.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                dismissKeyboard();
            }
        });


        setting_fragment = account_setting.newInstance();
        setting_fragment.setCommunicator(this);

        // The action bar shows only the custom layout. Its views are then found through this
        // activity's findViewById, which is why the lookups below work on action bar views.
        actionBar = getActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.account_myddc_action_bar_v01);
        }
        RelativeLayout actionbar_holder = (RelativeLayout)findViewById(R.id.actionbar_holder);


        account_myddc_action_bar_text = (TextView)findViewById(R.id.account_myddc_action_bar_text);
        account_myddc_action_bar_text.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
        account_myddc_action_bar_text.setTypeface(ddc.getTypeface(getResources().getString(R.string.app_actionbar_fontStyle)));
        account_myddc_action_bar_text.setTextColor(Color.WHITE);

        account_myddc_action_bar_button_back_text = (TextView)findViewById(R.id.account_myddc_action_bar_button_back_text);
        account_myddc_action_bar_button_back_text.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
        account_myddc_action_bar_button_back_text.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));
        account_myddc_action_bar_button_back_text.setTextColor(Color.WHITE);
        account_myddc_action_bar_button_back_text.setText(CurrentPageName);

        account_myddc_action_bar_button_setting =(ImageView) findViewById(R.id.account_myddc_action_bar_button_setting);
        account_myddc_action_bar_button_share = (ImageView)findViewById(R.id.account_myddc_action_bar_button_share);
        account_myddc_action_bar_button_edit = (ImageView)findViewById(R.id.account_myddc_action_bar_button_edit);
        // After the edit button's id is changed to R.id.temp_id, the bookmark button's LEFT_OF
        // rule below can name it, placing the bookmark button just left of the edit button. The
        // field keeps the reference, because a lookup by the old id no longer finds the view.
        account_myddc_action_bar_button_edit.setId(R.id.temp_id);
        account_myddc_action_bar_button_back = (ImageView)findViewById(R.id.account_myddc_action_bar_button_back);
        account_myddc_action_bar_button_back.setVisibility(View.GONE);
        account_myddc_action_bar_button_share.setVisibility(View.GONE);
        // The default share action opens a plain share dialog. individual_recipe_actionbar_update
        // later replaces this listener with one that carries the shown recipe's data.
        account_myddc_action_bar_button_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareDialog = new share_dialog(ddc_app_account_controller.this);
                shareDialog.setCancelButtonColor(0xff794044);
                shareDialog.show();
            }
        });
        account_myddc_action_bar_button_edit.setVisibility(View.GONE);
        account_myddc_action_bar_button_edit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Editing needs a known id and type. Both are only set by
                // inflateIndividualRecipeFragment, so before any detail page is opened the button
                // does nothing.
                if( recent_recipe_id != null  &&  recent_recipe_type != null &&
                        !recent_recipe_id.equals("") && !recent_recipe_type.equals(""))
                {
                    inflateMyEditFragment(false, recent_recipe_type, recent_recipe_id);
                }

            }
        });
        // Opens a new settings page each time, pushed on the back stack like any other page.
        account_myddc_action_bar_button_setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                inflateSettingFragment(false);
            }
        });
        // The arrow and its text label share one handler, so both behave exactly like the device
        // back key.
        account_myddc_action_bar_button_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goBackHandle();
            }
        });
        account_myddc_action_bar_button_back_text.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)   //返回鍵的監聽
            {
                goBackHandle();
            }
        });

        // Created in code and added to the action bar holder instead of the layout file. It stays
        // hidden until setActionBar or a recipe page shows it.
        bookmark_button = new Bookmark_button(this);
        RelativeLayout.LayoutParams bookmark_button_LayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bookmark_button_LayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bookmark_button_LayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.temp_id);
        bookmark_button.setLayoutParams(bookmark_button_LayoutParams);
        actionbar_holder.addView(bookmark_button);

        // Chooses the first page: MY DDC for a logged-in user, otherwise the sign-in page. Because
        // CurrentPageName is still null, that page is placed with no back stack entry.
        page_control();   //根據使用者是否登入過或者，page_control()決定頁面導向我的日日煮還是會員登入

        // Bottom button bar
        bottom_button_bar = Bottom_button_bar.newInstance(this);
        // The bar is told which tab is active and is pinned to the bottom of the content layout.
        bottom_button_bar.setCommunicator(this);
        bottom_button_bar.init();
        bottom_button_bar.setBtm_account_active();
        RelativeLayout.LayoutParams this_LayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        this_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottom_button_bar.setLayoutParams(this_LayoutParams);
        view.addView(bottom_button_bar);
        // The button row is one sixth of the screen width tall, rounded down. For example, a
        // 1080-pixel-wide screen gives a 180-pixel row.
        LinearLayout.LayoutParams that_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) Math.floor(wsg.get_screen_width()/6));
        bottom_button_bar.findViewById(R.id.Bottom_Buttons).setLayoutParams(that_LayoutParams);


        // Whenever the bar is laid out again, its height becomes the bottom padding of
        // account_container. For a bar 180 pixels tall, bottom minus top is 180, so the last 180
        // pixels of the page stay clear of the bar.
        bottom_button_bar.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
            {
                findViewById(R.id.account_container).setPadding(0,0,0, Math.abs(bottom-top));
            }
        });
    }

    /**
     * Reads the login flag from the application object at call time; it is only called from
     * onCreate, so a restarted activity makes this choice again.
     */
    private void page_control()   //page_control()根據使用者是否登入過或還沒登入過決定頁面page_control()導向我的日日煮
    {
        if(((DayDayCook)(getApplicationContext())).isLoginSuccess())
        {
            inflateMyDDCFragment(false);
        }
        else
        {
            inflateAccountFragment(false);
        }
    }

    /**
     * Reloads the bottom bar's ad each time the activity comes back to the front.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        if(bottom_button_bar != null)
        {
            bottom_button_bar.loadAd();
        }
    }

    /**
     * A renewed page flow (a language change in settings, or a fresh MY DDC after login) should
     * not return to pages built before it. Popping with a null name and POP_BACK_STACK_INCLUSIVE
     * removes every entry, and the flag is cleared so later starts keep the stack.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(isRenewed)
        {
            mFragmentManger.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            isRenewed = false;
        }

    }

    /**
     * Every inflate method follows this same pattern. With ifPop, it pops one entry and leaves
     * CurrentPageName as goBackHandle already set it. Otherwise it builds the page, wires its
     * callbacks, pushes it under the old page name, and records the new name. In both cases it
     * then redraws the bar.
     */
    private void inflateAccountFragment(boolean ifPop)  //用來過渡到account_signin_controller fragment page
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {

            account_signin_controller nextFragment = account_signin_controller.newInstance();
            nextFragment.setCommunicator(this);
            // A null name means no page has been shown yet, so the page replaces the empty
            // container without a back stack entry, and back from it does nothing.
            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction() .replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }

            // The name is set after the commit has been built, so the entry pushed above carries
            // the page being left, not this one.
            CurrentPageName = "ACCOUNT";

        }

        setActionBar();
    }

    private void inflateSettingFragment(boolean ifPop)   //用來過渡到account_setting fragment page
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
                account_setting nextFragment = account_setting.newInstance();
                nextFragment.setCommunicator(this);
                if(CurrentPageName == null)
                {
                    mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
                }
                else
                {
                    mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                            .replace(R.id.account_container, nextFragment).commit();
                }
                CurrentPageName = "SETTING";

        }

        setActionBar();
    }

    /**
     * Like the other inflate methods, except that isRenewed overrides both choices. With the flag
     * set, a pop request still builds a new MY DDC page, and the page replaces the current one
     * with no back stack entry, so nothing earlier can be returned to.
     */
    private void inflateMyDDCFragment(boolean ifPop)   //inflateMyDDCFragment()用來過渡到account_myDDC_Controller fragment page
    {
        if(ifPop && !isRenewed)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            account_myDDC_Controller nextFragment = account_myDDC_Controller.newInstance();
            nextFragment.setCommunicator(this);
            // Example: after login with isRenewed true, the sign-in page is replaced outright and
            // CurrentPageName becomes "MY DDC" with an empty stack once onStart has run.
            if(CurrentPageName != null && !isRenewed)
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }

            CurrentPageName = "MY DDC";

        }

        setActionBar();
    }

    private void inflateSignUpFragment(boolean ifPop)
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            account_myDDC_SignUP_Controller nextFragment = account_myDDC_SignUP_Controller.newInstance();
            nextFragment.setCommunicator(this);
            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "SIGN UP";

        }

        setActionBar();
    }

    /**
     * Shows the user's bookmarked galleries in a two-column staggered grid. The three bookmark
     * pages that follow repeat this page and differ only in the list kind passed to the adapter.
     */
    private void inflateMyBookMarkedGalleryFragment(boolean ifPop)  
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
			// 這是 anonymous class。其一般定義為：
            // public class MyFragment extends Fragment {...}
            Fragment nextFragment = new Fragment()	//use anonymous class 
            {
                // Created on attach and dropped on detach, so the receiver only listens for
                // "DAYDAYCOOK_SERVER_DATA_DOWNLOAD" broadcasts while the page is attached. It is
                // passed to the adapter, which can then be told when download data arrives.
                private dataDownloadReceiver receiver;
                @Override
                public void onDetach()
                {
                    super.onDetach();
                    if(receiver != null)
                    {
                        getActivity().unregisterReceiver(receiver);
                    }
                }

                // activity.registerReceiver goes through this activity's override, so the receiver
                // is also recorded in receiverkeeper.
                @Override
                public void onAttach(Activity activity)
                {
                    super.onAttach(activity);
                    receiver = new dataDownloadReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
                    activity.registerReceiver(receiver, intentFilter);
                }

                // onAttach has already run when the view is built, so the adapter gets a live
                // receiver. Item taps call back OnListItemClickListener on the activity with the
                // item's id and list kind.
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity());
                    recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "myBookmarkGallery", receiver);
                    rla2.setOnItemClickListener(ddc_app_account_controller.this);
                    staggeredGridView.setAdapter(rla2);
                    staggeredGridView.setBackgroundColor(Color.WHITE);
                    return  staggeredGridView;
                }
            };

            // Pushed the same way as the other pages, with the page being left as the entry name.
            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "BOOKMARKED GALLERIES";

        }

        setActionBar();
    }

    private void inflateMyBookMarkedMemberRecipeFragment(boolean ifPop)
    {

        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            // 這是 anonymous class。其一般定義為：
            // public class MyFragment extends Fragment {...}
            Fragment nextFragment = new Fragment()
            {
                private dataDownloadReceiver receiver;
                @Override
                public void onDetach()
                {
                    super.onDetach();
                    if(receiver != null)
                    {
                        getActivity().unregisterReceiver(receiver);
                    }
                }

                @Override
                public void onAttach(Activity activity)
                {
                    super.onAttach(activity);
                    receiver = new dataDownloadReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
                    activity.registerReceiver(receiver, intentFilter);
                }

                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity());
                    // "myBookmarkMemberRecipe" is the one list kind OnListItemClickListener
                    // matches by exact equality, so this string and that check must change
                    // together.
                    recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "myBookmarkMemberRecipe", receiver);
                    rla2.setOnItemClickListener(ddc_app_account_controller.this);
                    staggeredGridView.setAdapter(rla2);
                    staggeredGridView.setBackgroundColor(Color.WHITE);
                    return  staggeredGridView;
                }
            };

            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "BOOKMARKED MEMBER RECIPE";


        }

        setActionBar();
    }

    private void inflateMyBookMarkedVideoFragment(boolean ifPop)
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {


            // 這是 anonymous class。其一般定義為：
            // public class MyFragment extends Fragment {...}
            Fragment nextFragment = new Fragment()
            {
                private dataDownloadReceiver receiver;
                @Override
                public void onDetach()
                {
                    super.onDetach();
                    if(receiver != null)
                    {
                        getActivity().unregisterReceiver(receiver);
                    }
                }

                @Override
                public void onAttach(Activity activity)
                {
                    super.onAttach(activity);
                    receiver = new dataDownloadReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
                    activity.registerReceiver(receiver, intentFilter);
                }

                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity());
                    // "myBookmarkVideo" reaches the detail page because OnListItemClickListener
                    // looks for "video" in the lowercased kind.
                    recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "myBookmarkVideo", receiver);
                    rla2.setOnItemClickListener(ddc_app_account_controller.this);
                    staggeredGridView.setAdapter(rla2);
                    staggeredGridView.setBackgroundColor(Color.WHITE);
                    return  staggeredGridView;
                }
            };

            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "BOOKMARKED VIDEOS";
        }

        setActionBar();
    }

    private void inflateMyBookMarkedRecipeFragment(boolean ifPop)
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {

            // 這是 anonymous class。其一般定義為：
            // public class MyFragment extends Fragment {...}
            Fragment nextFragment = new Fragment()
            {
                private dataDownloadReceiver receiver;
                @Override
                public void onDetach()
                {
                    super.onDetach();
                    if(receiver != null)
                    {
                        getActivity().unregisterReceiver(receiver);
                    }
                }

                @Override
                public void onAttach(Activity activity)
                {
                    super.onAttach(activity);
                    receiver = new dataDownloadReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("DAYDAYCOOK_SERVER_DATA_DOWNLOAD");
                    activity.registerReceiver(receiver, intentFilter);
                }

                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                    StaggeredGridView staggeredGridView = new StaggeredGridView(getActivity());
                    recipe_list_adapter_2cols rla2 = new recipe_list_adapter_2cols(getActivity(), "myBookmarkRecipe", receiver);
                    rla2.setOnItemClickListener(ddc_app_account_controller.this);
                    staggeredGridView.setAdapter(rla2);
                    // Only the recipe grid gets a fixed 150-pixel bottom padding, on top of the
                    // container padding that matches the bottom bar.
                    staggeredGridView.setPadding(0,0,0,150);
                    staggeredGridView.setBackgroundColor(Color.WHITE);
                    return  staggeredGridView;
                }
            };

            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "BOOKMARKED RECIPES";
        }

        setActionBar();
    }

    /**
     * Opens the create/edit form for one of the user's own recipes or galleries. The id arrives as
     * text and must parse as an integer other than -1, and the type must contain "myrecipe" or
     * "mygallery" once lowercased. Otherwise the method returns before pushing anything and before
     * the action bar is redrawn.
     */
    private void inflateMyEditFragment(boolean ifPop, String type , String string_id)
    {

        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {

            // Example: ("myRecipe", "42") gives id 42 and a recipe form. ("myRecipe", "abc")
            // throws inside parseInt and the method returns with no page change. The parse runs
            // before the type is lowercased, so a null id ends the call before the type is
            // touched.
            int id;
            try  {    // 宣告可能會發生例外的程式碼
                id = Integer.parseInt(string_id);
            }
            catch (Exception e)
            {
                return;
            }


            createForm nextFragment;
            // Both form kinds report update and delete back to this activity, which then rebuilds
            // or leaves the detail page; upload success is not wired here.
            if(type.toLowerCase().contains("myrecipe") && id != -1)
            {
                nextFragment = createForm.newInstance(createForm.Type_Recipe, id, createForm.Type_Color_Brown);
                nextFragment.setOnUpdateSuccessListener(this);
                nextFragment.setOnDeleteSuccessListener(this);

            }
            else if(type.toLowerCase().contains("mygallery") && id != -1)
            {
                nextFragment = createForm.newInstance(createForm.Type_Gallery, id, createForm.Type_Color_Brown);
                nextFragment.setOnUpdateSuccessListener(this);
                nextFragment.setOnDeleteSuccessListener(this);
            }
            else
            {
                return;
            }

            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }


            // The type test is repeated to pick the page name; the earlier return ensures one of
            // the first two branches matches here.
            if(type.toLowerCase().contains("myrecipe") && id != -1)
            {
                CurrentPageName = "EDIT RECIPE";
            }
            else if(type.toLowerCase().contains("mygallery") && id != -1)
            {
                CurrentPageName = "EDIT GALLERY";
            }
            else
            {
                return;
            }

        }

        setActionBar();
    }

    /**
     * Opens a detail page for a recipe, gallery, video or meal plan, and remembers the id and type
     * for the edit button. goBackHandle calls it with nulls only to pop, so null arguments leave
     * the remembered values alone.
     */
    private void inflateIndividualRecipeFragment(boolean ifPop, String recipe_id, String recipe_type)   //inflateIndividualRecipeFragment用來過到individual_recipe fragment page
    {
        if(recipe_id != null)
        {
            recent_recipe_id = recipe_id;
        }
        if(recipe_type != null)
        {
            recent_recipe_type = recipe_type;
        }
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            individual_recipe nextFragment = individual_recipe.newInstance(recipe_id, recipe_type);
            nextFragment.setCommunicator(this);
            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }


            // The page name is picked from words in the lowercased type, and the first match wins.
            // Example: "myBookmarkRecipeDetail" contains "my" and "recipe" too, but the bookmark
            // tests come first, so it becomes "RECIPE DETAIL". "member_recipe_details" skips the
            // bookmark tests and also becomes "RECIPE DETAIL". A type matching no branch leaves
            // CurrentPageName unchanged.
            if(recipe_type != null)
            {
                if (recipe_type.toLowerCase().contains("bookmark") && recipe_type.toLowerCase().contains("video"))
                {
                    CurrentPageName = "VIDEO DETAIL";
                }
                else if (recipe_type.toLowerCase().contains("bookmark") && recipe_type.toLowerCase().contains("gallery"))
                {
                    CurrentPageName = "GALLERY DETAIL";
                }
                else if (recipe_type.toLowerCase().contains("bookmark") && recipe_type.toLowerCase().contains("recipe"))
                {
                    CurrentPageName = "RECIPE DETAIL";
                }
                else if (recipe_type.toLowerCase().contains("member") && recipe_type.toLowerCase().contains("recipe"))
                {
                    CurrentPageName = "RECIPE DETAIL";
                }
                else if (recipe_type.toLowerCase().contains("my") && recipe_type.toLowerCase().contains("recipe"))
                {
                    CurrentPageName = "MY RECIPE";
                }
                else if(recipe_type.toLowerCase().contains("my") && recipe_type.toLowerCase().contains("gallery"))
                {
                    CurrentPageName = "MY GALLERY";
                }
                else if(recipe_type.toLowerCase().contains("my") && recipe_type.toLowerCase().contains("planner"))
                {
                    CurrentPageName = "MY MEAL PLANNER";
                }
            }

        }

        setActionBar();
    }

    /**
     * Opens the profile editor, an anonymous page built around a profileview. It lets the user
     * pick a new picture from the camera or the gallery, sends the form to the server and restarts
     * the activity afterwards.
     */
    private void inflateProfileEdit(boolean ifPop)
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            Fragment nextFragment = new Fragment()
            {
                // Request code for the gallery picker. The picker is started from this fragment,
                // so its result comes back to this fragment's onActivityResult.
                private static final int REQ_CODE_PICK_IMAGE = 1;
                private profileview pv;
                private SelectiveImageView sv;
                // Held as a field so the camera callback, which has no other handle on the dialog,
                // can close it once a photo is taken.
                private AlertDialog talertDialog;

                @Override
                public void onDetach()      //隱藏鍵盤
                {
                    super.onDetach();

                    dismissKeyboard();
                }

                // Turns the picked image into a file: URI, because the save handler later uploads
                // new File(uri.getPath()), which needs a real path.
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data)
                {
                    super.onActivityResult(requestCode, resultCode, data);

                    // To handle when an image is selected from the gallery
                    switch (requestCode)
                    {
                        case REQ_CODE_PICK_IMAGE:
                            if (resultCode == RESULT_OK)
                            {
                                if (data != null)
                                {
                                    Uri selectedImage = data.getData();
                                    Cursor cursor = null;
                                    try
                                    {
                                        String[] proj = {MediaStore.Images.Media.DATA};

                                        // Asks the media store for the DATA column of the picked
                                        // item, which holds a file path. A null cursor, a missing
                                        // column or a null path throws inside this try and takes
                                        // the fallback in the catch block.
                                        cursor = getActivity().getContentResolver().query(selectedImage, proj, null, null, null);
                                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                                        cursor.moveToFirst();

                                        selectedImage = Uri.parse("file://".concat(cursor.getString(column_index)));
                                    }
                                    catch (Exception e)
                                    {
                                        Log.w("ProfileEdit : read error ", e.toString());
                                        // When no path is available for a content: URI, its bytes
                                        // are copied into the app cache so a file still exists to
                                        // upload. Other schemes are kept as picked.
                                        if ("content".equals(selectedImage.getScheme()))
                                        {
                                            selectedImage = copyImageToCache(selectedImage);
                                        }
                                    }
                                    finally
                                    {
                                        if (cursor != null)
                                        {
                                            cursor.close();
                                        }
                                    }
                                    // sv is the image view of the most recently opened picture
                                    // dialog; it is null until that dialog has been opened once.
                                    if (sv != null)
                                    {
                                        sv.setImageUri(selectedImage);
                                    }
                                }
                            }
                            break;
                    }
                }

                // Walks the view tree from the given view down. Every view that is not an EditText
                // gets a touch listener that hides the keyboard, so tapping outside a text box
                // closes it.
                public void setupUI(View view)      //監聽鍵盤點取
                {
                    //Set up touch listener for non-text box views to hide keyboard.
                    if (!(view instanceof EditText))
                    {
                        view.setOnTouchListener(new View.OnTouchListener()
                        {
                            public boolean onTouch(View v, MotionEvent event)
                            {
                                dismissKeyboard();
                                // Returning false leaves the touch unconsumed, so buttons and
                                // scrolling still get the event after the keyboard is hidden.
                                return false;
                            }

                        });
                    }

                    //If a layout container, iterate over children and seed recursion.
                    if (view instanceof ViewGroup)
                    {
                        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                        {
                            View innerView = ((ViewGroup) view).getChildAt(i);
                            setupUI(innerView);
                        }
                    }
                }

                // Besides hiding the keyboard, clears focus from any text box inside the profile
                // view so the cursor does not stay there. It reads pv, which only exists once
                // onCreateView has run.
                private void dismissKeyboard()  //隱藏鍵盤並清除輸入框的焦點
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(INPUT_METHOD_SERVICE);

                    if (getActivity().getCurrentFocus() != null)
                    {
                        inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    }
                    if (pv.findFocus() instanceof EditText)
                    {
                        pv.findFocus().clearFocus();
                    }
                }

                // Builds the profile view and wires its two actions: the picture row opens the
                // picture dialog, and save sends the form.
                @Nullable
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
                {
                    pv = new profileview(getActivity(), "editProfile");
                    pv.setOnImageRowPressedListener(new profileview.OnImageRowPressedListener()
                    {
                        @Override
                        public void onImageRowPressed()
                        {
                            // The dialog is built by hand: a title, a fresh SelectiveImageView,
                            // then Save and Cancel buttons. Each press of the picture row makes a
                            // new image view and points sv at it.
                            final Dialog dialog = new Dialog(getActivity(), R.style.ProFilePicSlideAnim);

                            TextView alertDialogTitle = new TextView(getActivity());
                            alertDialogTitle.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
                            alertDialogTitle.setTextColor(0xFF615346);
                            alertDialogTitle.setTypeface(ddc.getTypeface("MemphisLTStd-ExtraBold_0"));
                            alertDialogTitle.setText("Please select custom image");
                            alertDialogTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                            alertDialogTitle.setPadding(10, 10, 10, 10);

                            LinearLayout ll = new LinearLayout(getActivity());
                            ll.setOrientation(LinearLayout.VERTICAL);
                            SelectiveImageView selectiveImageView = new SelectiveImageView(getActivity(), SelectiveImageView.ImageBoxSmall);
                            sv = selectiveImageView;

                            Button saveButton = new Button(getActivity());
                            saveButton.setBackgroundResource(R.drawable.account_brown_button);
                            saveButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
                            saveButton.setText("Save");
                            saveButton.setTextColor(Color.WHITE);
                            LinearLayout.LayoutParams saveButton_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            saveButton_LayoutParams.setMargins(10, 10, 10, 10);
                            saveButton.setLayoutParams(saveButton_LayoutParams);

                            Button cancelButton = new Button(getActivity());
                            cancelButton.setBackgroundResource(R.drawable.account_brown_button);
                            cancelButton.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Medium);
                            cancelButton.setText("Cancel");
                            cancelButton.setTextColor(Color.WHITE);
                            LinearLayout.LayoutParams cancelButton_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            cancelButton_LayoutParams.setMargins(10, 10, 10, 10);
                            cancelButton.setLayoutParams(cancelButton_LayoutParams);

                            ll.addView(alertDialogTitle);
                            ll.addView(sv);
                            ll.addView(saveButton);
                            ll.addView(cancelButton);
                            ll.setPadding(20, 20, 20, 20);
                            ll.setBackgroundResource(R.drawable.profile_pic_change_popup);
                            dialog.setContentView(ll);
                            dialog.show();


                            sv.setOnAddLabelPressedListener(new SelectiveImageView.OnAddLabelPressedListener()
                            {
                                @Override
                                public void onAddLabelPressed(SelectiveImageView view)
                                {
                                    popUpMenuDialog();
                                }
                            });


                            saveButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    // Save only accepts a chosen image. With none, it shows an
                                    // error in the current language ("en" for English, "sc" for
                                    // simplified Chinese, anything else for traditional Chinese)
                                    // and keeps the dialog open.
                                    Uri checkUri = sv.getImageUri();

                                    if (checkUri == null)
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No image !" :
                                                        (ddc.get_global_language().equals("sc") ? "错误：没有图片" : "錯誤：沒有圖片"));


                                        AlertDialog errorDialog = builder.create();
                                        errorDialog.show();
                                    }
                                    else
                                    {
                                        String uriString = sv.getImageUri().toString();
                                        String decoded = Uri.decode(uriString);

                                        pv.setImageRowImage(decoded);
                                        dialog.dismiss();
                                    }

                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    dialog.dismiss();
                                }
                            });
                        }
                    });

                    // The save handler runs in four steps: it builds the request, uploads it and
                    // waits for the answer, may store the new password, then restarts the
                    // activity. The restart happens whether or not the upload succeeded.
                    pv.setOnSavePressedListener(new profileview.OnSavePressedListener()
                    {
                        @Override
                        public void onSavePressed(String returnParam)
                        {
                            // returnParam holds the form's own fields as "&name=value" pairs and
                            // is appended after the user id, password, os, language and app
                            // version read from the application object.
                            String requestURL = "http://api.example/api/v/.json?target=edit_profile" +
                                    "&user_id=".concat(ddc.get_userID()) +
                                    "&password=".concat(ddc.get_password()) +
                                    "&os=".concat(ddc.get_app_os()) +
                                    "&language=".concat(ddc.get_global_language()) +
                                    "&loading=true" +
                                    "&app_version=".concat(ddc.get_app_version()) +
                                    returnParam;

                            // With no picture chosen (sv never set, or set with no URI) the form
                            // goes as a GET request; with one, the file at the URI's path is sent
                            // by POST.
                            if (sv == null || sv.getImageUri() == null)
                            {
                                updateProfilePic(null, requestURL);
                            }
                            else
                            {
                                updateProfilePic(new File(sv.getImageUri().getPath()), requestURL);
                            }

                            // A new password typed twice now stands on the server: later requests send it
                            Matcher newPassword = Pattern.compile("&new_password=([^&]+)&repassword=([^&]+)").matcher(returnParam);
                            // Example: returnParam "&new_password=abc&repassword=abc" gives groups
                            // "abc" and "abc", so the password is stored;
                            // "&new_password=abc&repassword=abd" stores nothing. [^&]+ needs at
                            // least one character, so blank fields never match, and profileSaved
                            // blocks the change when the upload failed.
                            if (profileSaved && newPassword.find() && newPassword.group(1).equals(newPassword.group(2)))
                            {
                                ddc.set_password(newPassword.group(1));
                                Log_read_write_handler log_read_write_handler = Log_read_write_handler.newInstance(getActivity());
                                log_read_write_handler.writeLog(log_read_write_handler.prepareLog());
                            }

                            // Restarting the activity reloads every page with the saved profile;
                            // the current page and back stack are lost.
                            refreshDDCView();
                        }
                    });


                    return pv;
                }


                // Offers the two sources for a new picture; each button closes this menu before
                // opening its source.
                private void popUpMenuDialog()
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    LinearLayout linearLayout = new LinearLayout(getActivity());

                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    Button takePhoto = new Button(getActivity());
                    takePhoto.setText("Take Photo");
                    Button goGallery = new Button(getActivity());
                    goGallery.setText("Go Gallery");


                    linearLayout.addView(takePhoto);
                    linearLayout.addView(goGallery);

                    builder.setView(linearLayout);

                    final AlertDialog alertDialog = builder.create();

                    takePhoto.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                            popUpCameraDialog();
                        }
                    });
                    goGallery.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            alertDialog.dismiss();
                            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            galleryIntent.setType("image/*");
                            startActivityForResult(galleryIntent, REQ_CODE_PICK_IMAGE);
                        }
                    });


                    alertDialog.show();

                }

                // Shows a live camera view in a dialog. A taken photo goes into sv, and the camera
                // is released however the dialog closes.
                private void popUpCameraDialog()     //開啟cameraView拍照
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final cameraView cv = new cameraView(getActivity());
                    cv.setOnPictureTakenListener(new cameraView.OnPictureTakenListener()
                    {
                        @Override
                        public void OnPictureTaken(Uri uri)
                        {
                            if(sv != null)
                            {
                                sv.setImageUri(uri);
                            }
                            // Dismissing here fires the dismiss listener below, so taking a photo
                            // also releases the camera.
                            talertDialog.dismiss();
                        }
                    });
                    builder.setView(cv);
                    talertDialog = builder.create();
                    talertDialog.show();
                    // Set after show() because talertDialog only exists once create() has run;
                    // closing the dialog by back or outside tap also releases the camera.
                    talertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            cv.releaseCameraView();
                        }
                    });


                }
            };

            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "EDIT PROFILE";
        }

        setActionBar();
    }

    /**
     * Opens the meal planner for the given ids; goBackHandle passes null ids because the pop
     * branch never reads them.
     */
    private void inflateMyMealPlanner(boolean ifPop, String ids)
    {
        if(ifPop)
        {
            mFragmentManger.popBackStack();
        }
        else
        {
            MealPlannerController nextFragment = MealPlannerController.newInstance(ids);
            nextFragment.setCommunicator(this);
            if(CurrentPageName == null)
            {
                mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
            }
            else
            {
                mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                        .replace(R.id.account_container, nextFragment).commit();
            }
            CurrentPageName = "MEAL PLANNER";
        }

        setActionBar();
    }



    /**
     * Goes back one page. The top entry's name is the page that was showing when the current page
     * was pushed, so it becomes CurrentPageName, and the matching inflate method pops that entry.
     * Example: MY DDC, then SETTING, leaves one entry named "MY DDC"; back sets the name to "MY
     * DDC", pops, and the bar shows MY DDC again.
     */
    private void goBackHandle()
    {
        // With an empty stack nothing is popped and only the bar is redrawn; because onBackPressed
        // calls only this method, back on the first page does not close the activity.
        if(getFragmentManager().getBackStackEntryCount() > 0)
        {
            CurrentPageName = mFragmentManger.getBackStackEntryAt(getFragmentManager().getBackStackEntryCount()-1).getName();

            // Every name listed pops exactly one entry. "MY DDC" is the exception while isRenewed
            // is set: inflateMyDDCFragment then builds a new page instead of popping.
            if (CurrentPageName.equals("ACCOUNT"))
            {
                inflateAccountFragment(true);
            }
            else if (CurrentPageName.equals("MY DDC"))
            {
                inflateMyDDCFragment(true);
            }
            else if (CurrentPageName.equals("SIGN UP"))
            {
                inflateSignUpFragment(true);
            }
            else if (CurrentPageName.equals("BOOKMARKED RECIPES"))
            {
                inflateMyBookMarkedRecipeFragment(true);
            }
            else if (CurrentPageName.equals("BOOKMARKED GALLERIES"))
            {
                inflateMyBookMarkedGalleryFragment(true);
            }
            else if (CurrentPageName.equals("BOOKMARKED MEMBER RECIPE"))
            {
                inflateMyBookMarkedMemberRecipeFragment(true);
            }
            else if (CurrentPageName.equals("BOOKMARKED VIDEOS"))
            {
                inflateMyBookMarkedVideoFragment(true);
            }
            else if (CurrentPageName.equals("VIDEO DETAIL"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("GALLERY DETAIL"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("RECIPE DETAIL"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("MY RECIPE"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("MY GALLERY"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("MY MEAL PLANNER"))
            {
                inflateIndividualRecipeFragment(true, null, null);
            }
            else if (CurrentPageName.equals("MEAL PLANNER"))
            {
                inflateMyMealPlanner(true, null);
            }
            else if (CurrentPageName.equals("SETTING"))
            {
                inflateSettingFragment(true);
            }
            else if (CurrentPageName.equals("EDIT PROFILE"))
            {
                inflateProfileEdit(true);
            }
            else if (CurrentPageName.equals("EDIT RECIPE"))
            {
                inflateMyEditFragment(true, null, null);
            }
            else if (CurrentPageName.equals("EDIT GALLERY"))
            {
                inflateMyEditFragment(true, null, null);
            }
        }

        // Runs a second time after the inflate method's own call; for an empty stack this is the
        // only redraw.
        setActionBar();
    }



    /**
     * Called by the sign-in and sign-up pages; isRenew true wipes the back stack so back cannot
     * return to the login forms.
     */
    @Override
    public void shift_to_myDDC(boolean isRenew)
    {
        isRenewed = isRenew;

        inflateMyDDCFragment(false);
    }

    @Override
    public void shift_to_myDDC_SignUP()
    {

        inflateSignUpFragment(false);

    }

    /**
     * Same as inflateSignUpFragment but with the WeiXin variant of the sign-up page. It uses the
     * same "SIGN UP" name, so goBackHandle treats it as the ordinary sign-up page.
     */
    @Override
    public void shift_to_myDDC_wiexin_SignUp()
    {
        account_myDDC_SignUP_Controller nextFragment = account_myDDC_SignUP_Controller.newWeiXinInstance();
        nextFragment.setCommunicator(this);
        if(CurrentPageName == null)
        {
            mFragmentManger.beginTransaction().replace(R.id.account_container, nextFragment).commit();
        }
        else
        {
            mFragmentManger.beginTransaction().addToBackStack(CurrentPageName)
                    .replace(R.id.account_container, nextFragment).commit();
        }
        CurrentPageName = "SIGN UP";

        setActionBar();
    }

    @Override
    public void shiftToMyMealPlanner(String ids)
    {
        inflateMyMealPlanner(false, ids);
    }

    /**
     * Closes this activity and opens a new one, so the account area starts again from
     * page_control. shift_intent calls finish() a second time, which has no further effect.
     */
    @Override
    public void redirectToAccountWithInit()
    {
        finish();
        Intent intent = new Intent();
        intent.setClass(this, ddc_app_account_controller.class);
        shift_intent(intent);

    }


    /**
     * Called by the settings page. It redraws the bottom bar's labels, sets the action bar for
     * settings by hand with the literal "SETTING", and replaces the page with a fresh settings
     * page. No back stack entry is added and CurrentPageName is not changed.
     */
    @Override
    public void renew_setting(Fragment fragment)
    {
        bottom_button_bar.refreshLanguage();
        account_myddc_action_bar_button_setting.setVisibility(View.GONE);
        account_myddc_action_bar_button_edit.setVisibility(View.GONE);
        account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
        account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
        account_myddc_action_bar_button_share.setVisibility(View.GONE);
        account_myddc_action_bar_text.setText("SETTING");

        setting_fragment = account_setting.newInstance();
        setting_fragment.setCommunicator(this);

        getFragmentManager().beginTransaction()
                .replace(R.id.account_container, setting_fragment)
                .commit();
        // Marks the flow as renewed so the next onStart clears pages built before the change.
        isRenewed = true;

    }

    @Override
    public void shiftToIndividualRecipe(String recipe_id, String recipe_type)
    {
        inflateIndividualRecipeFragment(false, recipe_id, recipe_type);

    }

    /**
     * Starts the given screen and closes this activity, so the account area does not stay
     * underneath it; a null intent changes nothing.
     */
    @Override
    public void shift_intent(Intent intent)
    {
        if (intent != null)
        {
            startActivity(intent);
            finish();
        }

    }

    @Override
    public void shiftToMyBookMarkedGallery()
    {
        inflateMyBookMarkedGalleryFragment(false);
    }

    @Override
    public void shiftToMyBookMarkedMemberRecipe()
    {
        inflateMyBookMarkedMemberRecipeFragment(false);
    }

    @Override
    public void shiftToMyRecipe(String id, String type)
    {
        inflateIndividualRecipeFragment(false, id, type);

    }

    @Override
    public void shiftToMyGallery(String id, String type)
    {
        inflateIndividualRecipeFragment(false, id, type);
    }

    @Override
    public void shiftToMyBookMarkedVideo()
    {
        inflateMyBookMarkedVideoFragment(false);
    }

    @Override
    public void shiftToProfileEdit()
    {
        inflateProfileEdit(false);
    }

    @Override
    public void shiftToMyBookMarkedRecipe()
    {
        inflateMyBookMarkedRecipeFragment(false);
    }

    /**
     * Routes a tap in one of the bookmark grids to a detail page by list kind. "myBookmarkRecipe",
     * "myBookmarkGallery" and "myBookmarkVideo" get "Detail" appended, giving for example
     * "myBookmarkVideoDetail", which becomes "VIDEO DETAIL". The member recipe list uses its own
     * fixed type, and any other kind is ignored.
     */
    @Override
    public void OnListItemClickListener(String id, String type)
    {
        // The exact match on "myBookmarkRecipe" is needed because "myBookmarkMemberRecipe" would
        // otherwise not differ by the words tested here; gallery and video kinds are matched
        // loosely by lowercase substring.
        if (type.equals("myBookmarkRecipe") || type.toLowerCase().contains("gallery") || type.toLowerCase().contains("video"))
        {
            inflateIndividualRecipeFragment(false, id, type.concat("Detail"));
        }
        else if (type.equals("myBookmarkMemberRecipe"))
        {
            // "member_recipe_details" becomes "RECIPE DETAIL" in inflateIndividualRecipeFragment
            // through its member-and-recipe test.
            inflateIndividualRecipeFragment(false, id, "member_recipe_details");
        }
    }


    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean restored)
    {
    }

    @Override
    protected YouTubePlayer.Provider getYouTubePlayerProvider()
    {
        return null;
    }

    @Override
    public void update_to_section_detail(String title, String bookmarked, String type, String id)
    {

    }

    /**
     * The device back key walks the page stack like the on-screen arrow, instead of the default
     * behavior of closing the activity.
     */
    @Override
    public void onBackPressed()        //回到前一頁所做的事情
    {

        goBackHandle();


    }


    /**
     * Called by a detail page once it knows what it shows. It sets the bookmark button for this
     * item, shows the share button, and replaces its listener so the share dialog carries this
     * item's id, type, image, subtitle and description. That listener stays in place for the rest
     * of the activity's life.
     */
    @Override
    public void individual_recipe_actionbar_update(final String bookmarked, final String id, final String type, String shareImagePath, String shareTitle, String shareSubtitle, String shareDescription, final String shareLink)
    {
        lastRecipe = shareSubtitle;

        bookmark_button.init(bookmarked, type, id);
        bookmark_button.setVisibility(View.VISIBLE);
        account_myddc_action_bar_button_setting.setVisibility(View.GONE);
        account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
        account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
        account_myddc_action_bar_button_share.setVisibility(View.VISIBLE);
        // The dialog is stored in shareDialog, so a Facebook login started from it can resume
        // through onActivityResult.
        account_myddc_action_bar_button_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareDialog = new share_dialog(ddc_app_account_controller.this, id, type, shareImagePath, shareSubtitle, shareDescription);
                shareDialog.show();
            }
        });

    }




    /**
     * Redraws the custom action bar for CurrentPageName. Each known name sets a title in the
     * current language, where "en" picks English, "sc" simplified Chinese and anything else
     * traditional Chinese, and sets the setting, back, back label, share, edit and bookmark
     * controls. A name with no branch, such as "MY MEAL PLANNER", leaves the bar as it was.
     */
    public void setActionBar()
    {
        // Only the two top-level pages, ACCOUNT and MY DDC, show the setting button and hide the
        // back arrow.
        if (CurrentPageName.equals("ACCOUNT"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "ACCOUNT" :
                    (ddc.get_global_language().equals("sc")? "户口" : "戶口"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back.setVisibility(View.GONE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("MY DDC"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "MY DDC" :
                    (ddc.get_global_language().equals("sc")? "我的日日煮" : "我的日日煮"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back.setVisibility(View.GONE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("SIGN UP"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "SIGN UP" :
                    (ddc.get_global_language().equals("sc")? "注册" : "註冊"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("RECIPE DETAIL"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "RECIPE DETAIL" :
                    (ddc.get_global_language().equals("sc")? "食谱" : "食譜"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("GALLERY DETAIL"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "GALLERY DETAIL" :
                    (ddc.get_global_language().equals("sc")? "相册" : "相冊"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("VIDEO DETAIL"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "VIDEO DETAIL" :
                    (ddc.get_global_language().equals("sc")? "影片" : "影片"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("SETTING"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "SETTING" :
                    (ddc.get_global_language().equals("sc")? "設置" : "設置"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("EDIT PROFILE"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "EDIT PROFILE" :
                    (ddc.get_global_language().equals("sc")? "编辑个人资料" : "編輯個人資料"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("EDIT RECIPE"))
        {
            // Edit pages hide the title and use the back label to name the page that back returns
            // to.
            account_myddc_action_bar_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setText(ddc.get_global_language().equals("en") ? "MY RECIPE" :
                    (ddc.get_global_language().equals("sc")? "我的食谱" : "我的食譜"));
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("EDIT GALLERY"))
        {
            account_myddc_action_bar_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setText(ddc.get_global_language().equals("en") ? "MY GALLERY" :
                    (ddc.get_global_language().equals("sc")? "我的相册" : "我的相冊"));
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("MY RECIPE"))
        {
            // Only the user's own recipe and gallery pages show the edit button, which opens
            // inflateMyEditFragment with the remembered id and type.
            account_myddc_action_bar_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_back_text.setText(ddc.get_global_language().equals("en") ? "MY DDC" :
                    (ddc.get_global_language().equals("sc")? "我的日日煮" : "我的日日煮"));
            account_myddc_action_bar_button_share.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_edit.setVisibility(View.VISIBLE);
            bookmark_button.setVisibility(View.VISIBLE);
        }
        else if (CurrentPageName.equals("MY GALLERY"))
        {
            account_myddc_action_bar_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setText(ddc.get_global_language().equals("en") ? "MY DDC" :
                    (ddc.get_global_language().equals("sc")? "我的日日煮" : "我的日日煮"));
            account_myddc_action_bar_button_share.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_edit.setVisibility(View.VISIBLE);
            bookmark_button.setVisibility(View.VISIBLE);
        }
        else if (CurrentPageName.equals("BOOKMARKED RECIPES"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "FAVORITE RECIPES" :
                    (ddc.get_global_language().equals("sc")? "最爱食谱" : "最愛食譜"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("BOOKMARKED GALLERIES"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "FAVORITE GALLERIES" :
                    (ddc.get_global_language().equals("sc")? "最爱照片" : "最愛照片"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("BOOKMARKED VIDEOS"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "FAVORITE VIDEOS" :
                    (ddc.get_global_language().equals("sc")? "最爱视频" : "最愛視頻"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("BOOKMARKED MEMBER RECIPE"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "FAVORITE MEMBER RECIPE" :
                    (ddc.get_global_language().equals("sc")? "最爱会员食谱" :"最愛會員食譜"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.GONE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
        else if (CurrentPageName.equals("MEAL PLANNER"))
        {
            account_myddc_action_bar_text.setText(ddc.get_global_language().equals("en") ? "MEAL PLANNER" :
                    (ddc.get_global_language().equals("sc")? "MEAL PLANNER" :"MEAL PLANNER"));
            account_myddc_action_bar_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_setting.setVisibility(View.GONE);
            account_myddc_action_bar_button_back.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_back_text.setVisibility(View.VISIBLE);
            account_myddc_action_bar_button_share.setVisibility(View.GONE);
            account_myddc_action_bar_button_edit.setVisibility(View.GONE);
            bookmark_button.setVisibility(View.GONE);
        }
    }

    // createForm listener callbacks
    @Override
    public void OnUploadSuccess()
    {
        // A new item was uploaded from a form, so the form's page is left as if back were pressed.
        goBackHandle();
    }

    /**
     * After an edit, the old detail page is replaced by a fresh one showing the saved data. It
     * pops the form immediately, reads the name of the page under the detail page, pops the detail
     * page, then pushes a new detail page under that name.
     */
    @Override
    public void OnUpdateSuccess( String type ,int id)
    {
        // Two pops need two entries. With one entry, the second read would ask for index -1, so
        // the update is ignored then.
        if(getFragmentManager().getBackStackEntryCount() >= 2 )
        {
            mFragmentManger.popBackStackImmediate();
            // Example: MY DDC, then MY RECIPE, then EDIT RECIPE leaves entries "MY DDC" and "MY
            // RECIPE". The first pop leaves "MY DDC" on top, the name is read here, the second pop
            // empties the stack, and the new detail page is pushed under "MY DDC".
            CurrentPageName = mFragmentManger.getBackStackEntryAt(mFragmentManger.getBackStackEntryCount() - 1).getName();
            // popBackStackImmediate is used in both steps, instead of popBackStack, so the stack
            // count and top name are already updated when they are read.
            mFragmentManger.popBackStackImmediate();
            inflateIndividualRecipeFragment(false, String.valueOf(id), type);
        }
    }

    /**
     * After a delete, both the form and the deleted item's detail page are removed. The form is
     * popped immediately, then goBackHandle reads the next name and pops the detail page.
     */
    @Override
    public void OnDeleteSuccess()
    {
        if(getFragmentManager().getBackStackEntryCount() >= 2 )
        {
            mFragmentManger.popBackStackImmediate();
            goBackHandle();
        }
    }

    /**
     * Meal planner entries open as bookmarked recipe details; "myBookmarkRecipeDetail" gives the
     * "RECIPE DETAIL" page name.
     */
    @Override
    public void switch_to_individual_recipe_MPC(String id)
    {
        inflateIndividualRecipeFragment(false, id, "myBookmarkRecipeDetail");
    }

    /**
     * Deletes the files directly inside the public Pictures/DayDayCook folder; the folder itself
     * stays. File.delete removes only empty subfolders.
     */
    private void deleteTempImage()                           //清空暫存圖片資料夾
    {
        File tempStorageDir = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), "DayDayCook");
        if(tempStorageDir.exists() && tempStorageDir.isDirectory())
        {
            File[] children = tempStorageDir.listFiles();
            for(File file : children)
            {
                file.delete();
            }
        }
    }

    /**
     * Copies a content: URI into one fixed file in the app cache and returns its file: URI. Each
     * call overwrites the last copy, and any failure returns the source URI unchanged.
     */
    private Uri copyImageToCache(Uri source)
    {
        try
        {
            File target = new File(getCacheDir(), "profile_pick.jpg");
            InputStream in = getContentResolver().openInputStream(source);
            OutputStream out = new FileOutputStream(target);
            try
            {
                // Copies in 8 KB blocks until read returns a count of zero or less, which marks
                // the end of the stream.
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            }
            finally
            {
                in.close();
                out.close();
            }
            return Uri.fromFile(target);
        }
        catch (Exception e)
        {
            return source;
        }
    }

    /**
     * Sends the profile form, with the picture as a "propic" POST field when a file is given, or
     * as a GET request otherwise. The .get() call waits for the request's result, so profileSaved
     * is settled before the caller reads it.
     */
    private void updateProfilePic(File profileImage, String requestURL)      //上傳個人資料，有圖片時一併上傳頭像
    {
        // Reset first, so a request that throws leaves profileSaved false.
        profileSaved = false;
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();

        try
        {
            Map<String, Object> respond;
            if(profileImage != null)
            {
                apiRequest_manager.setUrl(requestURL);
                Map<String, Object> param = new LinkedHashMap<>();
                param.put("propic", profileImage);
                // A LinkedHashMap keeps fields in insertion order for the request; here it holds
                // the single picture field.
                respond = apiRequest_manager.execute("POST", param).get();
            }
            else
            {
                respond = apiRequest_manager.execute("GET", requestURL).get();
            }
            Log.w("Respond", respond.toString());
            // An empty answer means the request failed
            profileSaved = !respond.isEmpty();

        }
        catch (Exception e)
        {
            // Any failure, including a null response or a read of a missing file, is only logged;
            // the caller still restarts the activity.
            Log.w("Profile upload exception", e.toString());
        }


    }

    /**
     * Finishes this instance before starting a new one, so the account area reloads through
     * onCreate and page_control with fresh data.
     */
    private void refreshDDCView()    //edit profile之後的來更新畫面
    {
        Intent intent = new Intent();
        intent.setClass(this, ddc_app_account_controller.class);
        finish();
        startActivity(intent);
    }

    /**
     * Records each receiver registered through this activity, including those from the bookmark
     * pages, before the framework call.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter)
    {
        receiverkeeper.add(receiver);
        return super.registerReceiver(receiver, filter);
    }

    /**
     * The framework call runs first; the receiver is removed from the list only if it was
     * recorded.
     */
    @Override
    public void unregisterReceiver(BroadcastReceiver receiver)
    {
        super.unregisterReceiver(receiver);
        if(receiverkeeper.contains(receiver))
        {
            receiverkeeper.remove(receiver);
        }
    }

}
