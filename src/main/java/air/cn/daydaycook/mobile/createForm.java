/*
 * Builds a scrolling form for creating or editing either a gallery photo or a recipe, and sends it
 * to the recipe API. The form's rows live in a ViewHolder list, which the inner ViewConstructor
 * adapter hands to a ListView. initView fills that list each time the view is created, choosing
 * rows by the type argument and turning on edit mode (a detail fetch plus a delete button) when
 * the ID argument is zero or more. Image rows report taps through onAddLabelPressed, which records
 * the target box before the camera or gallery dialog opens, so OnPictureTaken and onActivityResult
 * know where the picture goes. Post, save, delete and detail calls build a query from the
 * DayDayCook application's user and language values, run APIRequest_Manager, and check the status
 * in the returned data map. Results reach the host only through three optional success listeners,
 * which fire when the user closes the confirmation dialog.
 */
package air.cn.daydaycook.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragment that hosts the form and implements the callback interfaces of its own row views (image
 * boxes, step boxes, the view holder) and of APIRequest_Manager, so each of them can call back
 * into it.
 */
public class createForm extends Fragment implements
                                        cameraView.OnPictureTakenListener ,
                                        ViewHolder.OnViewsNumberChangedListener ,
                                        SelectiveImageView.OnAddLabelPressedListener ,
                                        SelectiveImageView.OnDeleteLabelPressedListener ,
                                        stepCreateBox.OnAddLabelPressedListener,
                                        stepCreateBox.OnDeleteLabelPressedListener,
                                        stepCreateBox.deleteMePlease,
                                        APIRequest_Manager.Communicator
{
    /**
     * Values of the type argument: Type_Recipe builds the recipe rows and Type_Gallery the gallery
     * rows; any other value leaves the list with only its footer, because initView adds nothing.
     */
    protected static int Type_Recipe = 0;
    protected static int Type_Gallery = 1;

    /**
     * ARGB colors compared with == against the color argument to pick a button drawable; a color
     * equal to neither yields no post or save buttons, although the title boxes and steps heading
     * still use it.
     */
    protected static int Type_Color_Green = 0xFFABB12A;
    protected static int Type_Color_Brown = 0xFF615346;

    /**
     * Request code sent with the gallery intent and matched in onActivityResult; other request
     * codes pass through the switch untouched.
     */
    private static final int REQ_CODE_PICK_IMAGE = 1;

    /**
     * Both are copied from the arguments in onCreateView; this_ID is -1 for a new entry and the
     * server's ID when editing, and every post, delete and detail request puts it in its query.
     */
    private int this_type ;
    private int this_ID ;
    /**
     * Default only until onCreateView overwrites it from the arguments; it is passed to the text
     * boxes and the steps heading as their color.
     */
    private int this_color = 0xFFADB527;

    /**
     * Created in initView, shown by each post, save or delete click, and dismissed by the request
     * methods on their validation errors, responses and exceptions.
     */
    private ProgressDialog progressDialog;

    /**
     * Camera dialog from popUpCameraDialog; OnPictureTaken dismisses it, so a picture callback
     * relies on that dialog having been built first.
     */
    private AlertDialog talertDialog;
    private Uri emptyUri;

    /**
     * Image box that asked for a picture last; camera and gallery results are delivered to it, and
     * while it is null they are dropped.
     */
    private SelectiveImageView currentSelectingImageBOX = null;
    private ViewHolder viewHolder;
    private ViewConstructor viewConstructor;
    private OnUpdateSuccessListener onUpdateSuccessListener;
    private OnDeleteSuccessListener onDeleteSuccessListener;
    private OnUploadSuccessListener onUploadSuccessListener;
    private win_size_getter wsg;
    private DayDayCook ddc;
    /**
     * Position in viewHolder after which the next step box goes; set to 6 for recipes, raised by
     * every addStep and lowered by delete, so the steps stay one contiguous run.
     */
    private int StepAnchor;
    private ListView listView;

    /**
     * Packs type, ID and color into the arguments Bundle that onCreateView reads; fragment
     * arguments are kept by the framework when it re-creates the fragment, unlike constructor
     * parameters.
     */
    public static createForm newInstance(int type, int ID , int color)
    {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("ID", ID);
        args.putInt("color", color);
        createForm cf = new createForm();
        cf.setArguments(args);

        return cf;
    }

    /**
     * Create mode: ID -1 makes initView skip the detail fetch and the delete button, and makes the
     * post buttons call the create methods.
     */
    public static createForm newInstance(int type, int color)
    {
        return newInstance(type, -1, color);
    }


    /**
     * Reads the arguments, builds a fresh ViewHolder and adapter, lets initView fill them and
     * returns the ListView as the fragment's whole view; in edit mode the rows are filled from the
     * server before the list is returned.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater ,
                             ViewGroup container ,
                             Bundle savedInstanceState){

        this_type = getArguments().getInt("type");
        // The two-argument newInstance stores -1 here, and every later create or edit choice
        // compares this value with zero.
        this_ID = getArguments().getInt("ID");
        this_color = getArguments().getInt("color");
        wsg = new win_size_getter(this.getActivity());
        // The application object is cast to DayDayCook; every language, user, password, OS and
        // version value in the requests comes from it.
        ddc = (DayDayCook) getActivity().getApplicationContext();

        viewHolder = new ViewHolder();
        viewConstructor = new ViewConstructor(this.getActivity() , viewHolder );

        // Set up listView
        listView = new ListView(this.getActivity());
        listView.setDivider(null);
        listView.setAdapter(viewConstructor);
        // Footer added once; it stays below the last form row however many step boxes are inserted
        // later.
        listView.addFooterView(new Space(this.getActivity() , "" , ddc.getFontSize() - 2 , wsg.get_screen_width()/2));
        listView.setBackgroundColor(0xFFF8F8F8);

        initView();
        // Refreshes the adapter after initView has filled viewHolder, including any step boxes the
        // recipe detail fetch inserted.
        viewConstructor.notifyDataSetChanged();
        return listView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case REQ_CODE_PICK_IMAGE:
                // A cancelled pick or an empty result leaves the image box unchanged.
                if(resultCode == Activity.RESULT_OK && data != null)
                {
                    Uri selectedImage = data.getData();
                    Cursor cursor = null;

                    try {
                        String[] proj = { MediaStore.Images.Media.DATA };
                        cursor = getActivity().getContentResolver().query(selectedImage, proj, null, null, null);
                        // getColumnIndexOrThrow throws when the provider has no DATA column, and a
                        // null cursor throws here as well; both cases go to the catch block below.
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        cursor.moveToFirst();
                        selectedImage = Uri.parse("file://" + cursor.getString(column_index));
                    } catch (Exception e) {
                        // no path from the picker's provider: the box keeps its own copy of the picture
                        Log.w("createForm : read error ", e.toString());
                        if (currentSelectingImageBOX != null)
                            currentSelectingImageBOX.setImagePath(selectedImage.toString());
                        // This break leaves the switch, so setImageUri below is skipped; the
                        // finally block still closes any cursor that was opened.
                        break;
                    } finally {
                        if (cursor != null) cursor.close();
                    }

                    if(currentSelectingImageBOX != null)
                        currentSelectingImageBOX.setImageUri(selectedImage);
                }
                break;
        }
    }

    /**
     * Hides the soft keyboard as the fragment leaves its activity; the call comes before the super
     * call and uses getActivity() for the input service and the focused view.
     */
    public void onDetach()
    {
        dismissKeyboard();
        super.onDetach();
    }

    /**
     * Installs the keyboard-hiding touch listener on the ListView itself; the form rows get theirs
     * from the loop at the end of initView.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set up touch listener for non-text box views to hide keyboard.
        setupUI(view);
    }

    /**
     * Called by cameraView with the captured image; the image goes to the waiting box, and
     * dismissing the camera dialog also runs its dismiss listener, which releases the camera.
     */
    public void OnPictureTaken(Uri uri){
        if(currentSelectingImageBOX != null)
            currentSelectingImageBOX.setImageUri(uri);
        talertDialog.dismiss();
    };

    /**
     * ViewHolder calls this, once registered in initView, when its count changes, so the ListView
     * re-reads getCount and its rows.
     */
    public void OnViewsNumberChanged() {
        if(viewConstructor != null)
            viewConstructor.notifyDataSetChanged();
    }

    /**
     * Called by an image box when its add label is tapped; the box is remembered before the choice
     * dialog opens, so the picture reaches it whether it comes from the camera or the gallery.
     */
    public void onAddLabelPressed(SelectiveImageView view)
    {
        currentSelectingImageBOX = view ;
        popUpMenuDialog();
    }

    public void OnDeleteLabelPressed()
    {

    };

    /**
     * Called by a step box asking to be removed. Because steps form one run ending at StepAnchor,
     * removing any of them shifts later rows down by one, and lowering the anchor keeps the next
     * step right after the last remaining one. Example: steps at 7, 8, 9 with anchor 9; deleting
     * the one at 8 leaves steps at 7 and 8 and anchor 8, so a new step goes to 9.
     */
    public void delete(stepCreateBox view)
    {
        viewHolder.removeView(view);

        StepAnchor --;
        viewConstructor.notifyDataSetChanged();
    }

    public void update_screen()
    {
    }

    /**
     * Offers two buttons, camera or gallery; each one closes this dialog before starting its
     * route, so only one dialog is on screen at a time.
     */
    private void popUpMenuDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        Button takePhoto = new Button(getActivity());
        // Label by global language: en gets English, while sc and every other value get the same
        // Chinese text in both button labels.
        takePhoto.setText( ddc.get_global_language().equals("en") ? "Take Photo" : ddc.get_global_language().equals("sc") ? "拍照" : "拍照" );

        Button goGallery = new Button(getActivity());
        goGallery.setText( ddc.get_global_language().equals("en") ? "Go Gallery" : ddc.get_global_language().equals("sc") ? "前往照片集" : "前往照片集" );


        linearLayout.addView(takePhoto);
        linearLayout.addView(goGallery);

        builder.setView(linearLayout);

        final AlertDialog alertDialog = builder.create();

        takePhoto.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                popUpCameraDialog();
            }
        });

        goGallery.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                // Started on the fragment rather than the activity, so the framework routes the
                // result to this fragment's onActivityResult.
                createForm.this.startActivityForResult(galleryIntent , REQ_CODE_PICK_IMAGE );

            }
        });

        alertDialog.show();
    }

    /**
     * Shows a dialog holding the camera preview with a square target frame over it. The dialog is
     * kept in talertDialog so OnPictureTaken can close it, and closing it by any route releases
     * the camera through the dismiss listener.
     */
    private void popUpCameraDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final FrameLayout target = new FrameLayout(getActivity());

        // FrameLayout that, on every measure pass, makes the target a square as wide as itself and
        // shades the strips above and below that square.
        FrameLayout cameraHolder = new FrameLayout(getActivity())
        {
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
            {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);

                // Height of each shaded strip: half of what remains when a square as wide as the
                // holder is taken from its height. Example: 600 wide and 1000 tall gives (1000 -
                // 600) / 2 = 200 at the top and at the bottom.
                int coverHeight = (int) Math.floor((getMeasuredHeight()-getMeasuredWidth())/2);

                ViewGroup.LayoutParams targetLayoutParam = target.getLayoutParams();
                // The target's size follows the holder's measured width, replacing the
                // screen-width size set when the dialog was built.
                targetLayoutParam.height = getMeasuredWidth();
                targetLayoutParam.width = getMeasuredWidth();
                target.setLayoutParams(targetLayoutParam);
                target.requestLayout();

                // the covers of an earlier pass give way to this pass's
                removeViews(2, getChildCount() - 2);
                // The camera view and the target were added first as children 0 and 1, so the
                // removal above clears only covers; each pass then adds one fresh top and one
                // fresh bottom cover.
                RelativeLayout coverTopLayer = new RelativeLayout(createForm.this.getActivity());
                LayoutParams coverTopLayerLayoutParams = new LayoutParams(getMeasuredWidth(), coverHeight);
                // Top gravity here and bottom gravity on the next cover leave the centred square
                // between them unshaded.
                coverTopLayerLayoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                coverTopLayer.setLayoutParams(coverTopLayerLayoutParams);
                coverTopLayer.setBackgroundColor(0x55000000);
                addView(coverTopLayer);

                RelativeLayout coverBottomLayer = new RelativeLayout(createForm.this.getActivity());
                LayoutParams coverBottomLayerParams = new LayoutParams(getMeasuredWidth(), coverHeight);
                coverBottomLayerParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                coverBottomLayer.setLayoutParams(coverBottomLayerParams);
                coverBottomLayer.setBackgroundColor(0x55000000);
                addView(coverBottomLayer);
            }
        };

        cameraHolder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT ));

        final cameraView cv = new cameraView(getActivity());
        cv.setOnPictureTakenListener(this);
        // WRAP_CONTENT height with CLIP_VERTICAL lets the preview keep its own height, with its
        // top and bottom edges clipped to the holder.
        FrameLayout.LayoutParams cameraView_LayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cameraView_LayoutParams.gravity = Gravity.CLIP_VERTICAL;
        cv.setLayoutParams(cameraView_LayoutParams);

        target.setBackgroundResource(R.drawable.target_border);
        // The target starts at the full screen width; onMeasure resizes it to the holder's width
        // once the dialog lays out.
        FrameLayout.LayoutParams target_LayoutParams = new FrameLayout.LayoutParams(wsg.get_screen_width(), wsg.get_screen_width());
        target_LayoutParams.gravity = Gravity.CENTER;
        target.setLayoutParams(target_LayoutParams);

        cameraHolder.addView(cv);
        cameraHolder.addView(target);

        builder.setView(cameraHolder);
        talertDialog = builder.create();
        // Window size is 8/10 of the screen width in both directions, set after create() and
        // before show(); for example 864 by 864 px on a 1080 px wide screen.
        talertDialog.getWindow().setLayout(wsg.get_screen_width()*8/10, wsg.get_screen_width()*8/10);
        talertDialog.show();

        // Registered after show(); any later dismissal, whether from OnPictureTaken or from the
        // user, releases the camera.
        talertDialog.setOnDismissListener( new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cv.releaseCameraView();
            }
        });
    }

    /**
     * Scrolls the ListView's content to PosY plus a sixth of the screen width; for example PosY
     * 300 on a 1080 px screen scrolls to 480.
     */
    private void scrollDownToPosition(int PosY)
    {
        listView.scrollTo(0,wsg.get_screen_width()/6 + PosY );
    }

    /**
     * Hides the soft keyboard for whatever view has focus in the activity, and when that view is a
     * text box also clears focus inside the list. With nothing focused it does nothing.
     */
    private void dismissKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if(view != null) {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            if (view instanceof EditText) {
                listView.findFocus().clearFocus();
            }
        }
    }

    /** A request that failed: the progress dialog closes and the user is told to try again later. */
    private void closeProgressWithServerError() {
        progressDialog.dismiss();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server Error ! Please try it later, thank You!" : ddc.get_global_language().equals("sc") ? "错误：服务器错误！请稍后再试，谢谢！" : "錯誤：服務器錯誤！請稍後再試，謝謝！");
        builder.create().show();
    }

    /**
     * Walks the view tree from the given view down, giving each view except text boxes and
     * commentButtons a touch listener that hides the keyboard. The listener returns false, so the
     * touch still reaches the view's own scrolling and click handling. A commentButton is skipped
     * itself, but the recursion still reaches its inner Button.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText) && !(view instanceof commentButton))
        {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    dismissKeyboard();
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    /**
     * Builds the rows for the form type into viewHolder in the order they are shown and wires
     * their clicks. For recipes, StepAnchor = 6 counts on exactly the six rows added through add
     * before the steps heading. In edit mode (this_ID > -1) the rows are filled from the server at
     * once and a delete button is appended.
     */
    public void initView()
    {
        progressDialog = new ProgressDialog( this.getActivity() );
        progressDialog.setMessage(getString(R.string.progressDialog_message));
        // Not cancelable, so it stays up until a request method dismisses it.
        progressDialog.setCancelable(false);

        // Registered before any row is added, so later count changes reach the adapter.
        viewHolder.setOnViewsNumberChangedListener(this);

        // This is a gallery
        if(this_type == Type_Gallery)
        {
            // add image box
            SelectiveImageView mainImageBox = new SelectiveImageView(getActivity() , SelectiveImageView.ImageBoxBig );
            mainImageBox.setOnAddLabelPressedListener(this);
            viewHolder.add(mainImageBox);

            EditTextBox_wTitle titleNameBox = new EditTextBox_wTitle(getActivity() ,  ddc.get_global_language().equals("en") ? "Title" : ddc.get_global_language().equals("sc") ? "标题" : "標題" , EditTextBox_wTitle.TitleSetInOneRow , this_color );
            // Gallery posts treat any EditTextBox_wTitle as the title, so this identity is only
            // matched in the recipe methods.
            titleNameBox.setIdentity("Title");
            viewHolder.add(titleNameBox);

            // add post button
            commentButton cb = null;
            // The button drawable is chosen by exact color match; any other color leaves cb null
            // and the form without a post button.
            if(Type_Color_Green == this_color)
                cb = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Post" : ddc.get_global_language().equals("sc") ? "发布" : "發佈" , R.drawable.comment_button_layout_recipe);
            else if(Type_Color_Brown == this_color)
                cb = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Post" : ddc.get_global_language().equals("sc") ? "发布" : "發佈" , R.drawable.comment_button_layout_account);

            if(cb != null)
            {
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog is shown before the request, and the post methods
                        // dismiss it on their errors and results.
                        progressDialog.show();
                        dismissKeyboard();
                        // A negative ID means create; see the two-argument newInstance.
                        if(this_ID < 0 )
                            postCreateGallery();
                        else
                            postEditGallery();
                    }
                });

                viewHolder.add(cb);
            }

            // Edit , get gallery detail
            if(this_ID > -1) {
                // Fills the image and title rows added above, so it must run after them.
                getGalleryDetail();

                // add delete button
                commentButton deleteBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Delete" : ddc.get_global_language().equals("sc") ? "删除" : "刪除" , R.drawable.comment_button_layout_alert);
                viewHolder.add(deleteBox);
                deleteBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        dismissKeyboard();

                        deleteGallery();
                    }
                });
            }
        }

        // This is a recipe
        else if(this_type == Type_Recipe) {

            // Positions 0 to 5 are taken by the image, title, description, tags, spinners and
            // ingredients rows added below, so the first addStep pre-increments this to 7.
            StepAnchor = 6;

            SelectiveImageView mainImageBox = new SelectiveImageView(getActivity() , SelectiveImageView.ImageBoxBig );
            mainImageBox.setOnAddLabelPressedListener(this);
            viewHolder.add(mainImageBox);

            EditTextBox_wTitle titleNameBox = new EditTextBox_wTitle(getActivity() , ddc.get_global_language().equals("en") ? "Title" : ddc.get_global_language().equals("sc") ? "标题" : "標題",  EditTextBox_wTitle.TitleSetInSeparatedRow, this_color );
            // The identities Title, Description, Add Tags and Ingredients are what the recipe post
            // methods and getRecipeDetail compare, lower-cased, to tell the fields apart; changing
            // one here breaks that match.
            titleNameBox.setIdentity("Title");
            titleNameBox.setPadding(20,20,20,20);
            viewHolder.add(titleNameBox);

            EditTextBox_wTitle descriptionBox = new EditTextBox_wTitle(getActivity() , ddc.get_global_language().equals("en") ? "Description" : ddc.get_global_language().equals("sc") ? "描述" : "描述", EditTextBox_wTitle.TitleSetInSeparatedRow, this_color );
            descriptionBox.setIdentity("Description");
            descriptionBox.setPadding(20,20,20,20);
            viewHolder.add(descriptionBox);

            EditTextBox_wTitle AddTags = new EditTextBox_wTitle(getActivity() , ddc.get_global_language().equals("en") ? "Add Tags" : ddc.get_global_language().equals("sc") ? "添加标签" : "添加標籤" , EditTextBox_wTitle.TitleSetInSeparatedRow, this_color);
            AddTags.setIdentity("Add Tags");
            AddTags.setPadding(20,20,20,20);
            viewHolder.add(AddTags);

            createRecipeSpinners crs = new createRecipeSpinners(getActivity());
            viewHolder.add(crs);

            EditTextBox_wTitle ingredientsBox = new EditTextBox_wTitle(getActivity() , ddc.get_global_language().equals("en") ? "Ingredients" : ddc.get_global_language().equals("sc") ? "配料" : "配料", EditTextBox_wTitle.TitleSetInSeparatedRow, this_color );
            ingredientsBox.setIdentity("Ingredients");
            ingredientsBox.setPadding(20,20,20,20);
            viewHolder.add(ingredientsBox);

            TextView stepsView = new TextView(getActivity());
            stepsView.setText(ddc.get_global_language().equals("en") ? "Steps" : ddc.get_global_language().equals("sc") ? "步骤" : "步驟");
            stepsView.setPadding(20, 20, 20, 20);
            stepsView.setTextColor(this_color);
            viewHolder.addView(stepsView);

            TextView addStep = new TextView(this.getActivity());
            addStep.setText(ddc.get_global_language().equals("en") ? "+ Add Step" : ddc.get_global_language().equals("sc") ? "+ 添加步骤" : "+ 添加步驟");
            addStep.setTextColor(Color.RED);
            addStep.setPadding(20,20,20,20);
            viewHolder.addView(addStep);
            // Each tap inserts an empty step box after the last existing step.
            addStep.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addStep();
                }
            });


            commentButton postBox = null ;
            if(Type_Color_Green == this_color)
                postBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "POST" : ddc.get_global_language().equals("sc") ? "发布" : "發佈" , R.drawable.comment_button_layout_recipe);
            else if(Type_Color_Brown == this_color)
                postBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "POST" : ddc.get_global_language().equals("sc") ? "发布" : "發佈" , R.drawable.comment_button_layout_account);

            if(postBox!=null){
                viewHolder.add(postBox);

                postBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        dismissKeyboard();
                        // Same choice as the gallery button: create when there is no ID, edit
                        // otherwise.
                        if(this_ID < 0 )
                            postCreateRecipe();
                        else
                            postEditRecipe();
                    }
                });
            }

            commentButton saveAndContinueBox = null ;
            if(Type_Color_Green == this_color)
                saveAndContinueBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Save and Continue " : ddc.get_global_language().equals("sc") ? "保存并继续" : "保存並繼續" , R.drawable.comment_button_layout_recipe);
            else if(Type_Color_Brown == this_color)
                saveAndContinueBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Save and Continue " : ddc.get_global_language().equals("sc") ? "保存并继续" : "保存並繼續" , R.drawable.comment_button_layout_account);

            if(saveAndContinueBox!=null){
                viewHolder.add(saveAndContinueBox);

                // Runs exactly the same create or edit call as the post button above.
                saveAndContinueBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        dismissKeyboard();
                        if(this_ID < 0)
                            postCreateRecipe();
                        else
                            postEditRecipe();
                    }
                });
            }

            // Edit , get Recipe detail
            if(this_ID > -1) {
                // Fills the recipe rows and inserts one step box per server direction through
                // addStep, each at the next StepAnchor position.
                getRecipeDetail();
                // add delete button
                commentButton deleteBox = new commentButton(getActivity() , wsg.get_screen_width() , ddc.get_global_language().equals("en") ? "Delete" : ddc.get_global_language().equals("sc") ? "删除" : "刪除" , R.drawable.comment_button_layout_alert);
                viewHolder.add(deleteBox);
                deleteBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        dismissKeyboard();

                        deleteRecipe();
                    }
                });
            }

        }

        // Gives every row the keyboard-hiding touch listener; the ListView has no laid-out
        // children yet when onViewCreated runs, so the rows are walked here directly.
        for(int i = 0 ; i < viewHolder.size() ; i++)
        {
            View innerView = (View) viewHolder.getView(i);
            setupUI(innerView);
        }
    }

    // functions for stepCreateBox
    private void addStep()
    {
        // Creates a blank step box, makes this fragment its image and delete listener, and inserts
        // it right after the last step.
        stepCreateBox scb = new stepCreateBox(this.getActivity());
        scb.setOnAddLabelPressedListener(this);
        scb.requestDeleteMePlease(this);
        scb.setPadding(20,20,20,20);
        // Pre-increment: with StepAnchor 6 the box goes to 7 and the anchor becomes 7, so the next
        // one goes to 8.
        viewHolder.add( ++ StepAnchor , scb);
        viewConstructor.notifyDataSetChanged();
    }

    // when edit recipe
    private void addStep(String path , String title)
    {
        // Step box for edit mode with the server's image path and text; a null path leaves the box
        // without an image.
        stepCreateBox scb = new stepCreateBox(this.getActivity());
        scb.setOnAddLabelPressedListener(this);
        scb.requestDeleteMePlease(this);
        if(path != null)
            scb.setImagePath(path);
        scb.setEditText(title);
        scb.setPadding(20,20,20,20);
        viewHolder.add( ++ StepAnchor , scb);
        viewConstructor.notifyDataSetChanged();
    }

    // when edit recipe no step image
    private void addStep(String title)
    {
        // Step box for edit mode that sets only the text.
        stepCreateBox scb = new stepCreateBox(this.getActivity());
        scb.setOnAddLabelPressedListener(this);
        scb.requestDeleteMePlease(this);
        scb.setEditText(title);
        scb.setPadding(20,20,20,20);
        viewHolder.add( ++ StepAnchor , scb);
        viewConstructor.notifyDataSetChanged();
    }

    /**
     * Validates and uploads a new gallery photo. It scans the rows for the image box and the title
     * box and returns with an error dialog when either is empty, then posts the title in the query
     * and the image file as the gallery_image part. On an OK status the user sees a confirmation,
     * and onUploadSuccessListener fires when it closes; any exception ends in
     * closeProgressWithServerError.
     */
    public void postCreateGallery()
    {
        String title = null;
        File gallery_image = null;

        try {
            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    // A box with no picture stops the post before any request is made.
                    if( ((SelectiveImageView) view).getImageUri() == null  )
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No image !" : ddc.get_global_language().equals("sc") ? "错误：没有图片" : "錯誤：沒有圖片");
                        builder.create().show();
                        return;
                    }

                    gallery_image = new File(((SelectiveImageView) view).getImageUri().getPath());
                }
                else if (view instanceof EditTextBox_wTitle)
                {
                    String checkTitle = ((EditTextBox_wTitle) view).getContentText();

                    if(checkTitle == null || checkTitle.equals(""))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Title !" : ddc.get_global_language().equals("sc") ? "错误：无标题" : "錯誤：無標題");
                        builder.create().show();
                        return;
                    }

                    // In gallery mode the only EditTextBox_wTitle is the title box, so its text
                    // becomes the title without an identity check.
                    title = ((EditTextBox_wTitle) view).getContentText();
                }
            }

            // Both stay null only when the rows lack an image or title box; empty ones already
            // returned above.
            if(gallery_image != null && title != null)
            {
                APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
                apiRequest_manager.setCommunicator(this);

                Map<String, Object> param = new LinkedHashMap<String, Object>();

                // The title is URL-encoded as UTF-8 because it is user text; language, version, OS
                // and account values go in unencoded, brief is sent empty, and gallery_id carries
                // -1 in create mode.
                String request = "http://api.recipes.example/api/v/.json?target=handle_gallery&type=create" +
                                 "&brief=" + "&language=" + ddc.get_global_language() +
                                 "&title=" + URLEncoder.encode(title, "UTF-8") + "&gallery_id=" + String.valueOf(this_ID) + "&app_version=" + ddc.get_app_version() +
                                 "&os=" + ddc.get_app_os() +
                                 "&user_id=" +ddc.get_userID()+
                                 "&password="+ddc.get_password()+
                                 "&loading=true";

                apiRequest_manager.setUrl(request);
                param.put("gallery_image", gallery_image);

                // Call API
                Map<String, Object> data = apiRequest_manager.execute("POST", param).get();

                if(((String) ((Map<String, Object>) data.get("data")).get("status")).equals("OK"))
                {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(ddc.get_global_language().equals("en") ? "Your photo has been uploaded !" : ddc.get_global_language().equals("sc") ? "您的照片已经上传！" : "您的照片已上載！");

                    AlertDialog ad = builder.create();

                    // Attached before show(); the host hears of the upload only after the user
                    // closes the message.
                    ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(onUploadSuccessListener != null)
                                onUploadSuccessListener.OnUploadSuccess();
                        }
                    });

                    ad.show();
                }
                else
                {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                    builder.create().show();
                }
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Title / Photo can't be nothing." : ddc.get_global_language().equals("sc") ? "标题/照片不什么也没有。" : "標題/照片不什麼也沒有");
                builder.create().show();
            }
        }
        catch (Exception e){
            Log.e("Post Create Gallery API Error ", e.toString());
            closeProgressWithServerError();
        }
    }

    /**
     * Same row checks and upload as postCreateGallery, sent with type=edit and the existing
     * gallery_id. It also requires this_ID > -1 and shows an unknown-error message otherwise. On
     * success onUpdateSuccessListener receives "myGallery" and the ID once the message closes.
     */
    public void postEditGallery()
    {
        String title = null;
        File gallery_image = null;

        try {
            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    if( ((SelectiveImageView) view).getImageUri() == null  )
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No image !" : ddc.get_global_language().equals("sc") ? "错误：没有图片" : "錯誤：沒有圖片");
                        builder.create().show();
                        return;
                    }

                    gallery_image = new File(((SelectiveImageView) view).getImageUri().getPath());
                }
                else if (view instanceof EditTextBox_wTitle)
                {
                    String checkTitle = ((EditTextBox_wTitle) view).getContentText();

                    if(checkTitle == null || checkTitle.equals(""))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Title !" : ddc.get_global_language().equals("sc") ? "错误：无标题" : "錯誤：無標題");
                        builder.create().show();
                        return;
                    }

                    title = ((EditTextBox_wTitle) view).getContentText();
                }
            }

            if(gallery_image != null && title != null && this_ID > -1)
            {
                APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
                apiRequest_manager.setCommunicator(this);

                String request = "http://api.recipes.example/api/v/.json?target=handle_gallery&type=edit" +
                                 "&brief=" + "&language=" + ddc.get_global_language() +
                                 "&title=" + URLEncoder.encode(title , "UTF-8") +
                                 "&gallery_id=" + String.valueOf(this_ID) +
                                 "&app_version=" + ddc.get_app_version() +
                                 "&os=" + ddc.get_app_os() +
                                 "&user_id=" + ddc.get_userID() +
                                 "&password="+ ddc.get_password() +
                                 "&loading="+
                                 "true";

                apiRequest_manager.setUrl(request);

                Map<String, Object> param = new LinkedHashMap<String, Object>();
                param.put("gallery_image" , gallery_image);

                // Call API
                final Map<String, Object> data = apiRequest_manager.execute("POST", param).get();

                // Same status check as the create call; anything but OK shows the connection
                // error.
                if (((String) ((Map<String, Object>) data.get("data")).get("status")).equals("OK"))
                {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(ddc.get_global_language().equals("en") ? "Your gallery update has been completed !" : ddc.get_global_language().equals("sc") ? "您的画廊更新已完成！" : "你的照片更新已完成！");

                    AlertDialog ad = builder.create();

                    ad.show();

                    // Added after show(); it still runs because the dismissal happens later, when
                    // the user closes the dialog.
                    ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if(onUpdateSuccessListener != null)
                                onUpdateSuccessListener.OnUpdateSuccess("myGallery", this_ID);
                        }
                    });
                }
                else
                {
                    progressDialog.dismiss();

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                    builder.create().show();
                }
            }
            else if(gallery_image != null && title != null)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Unknown Error." : ddc.get_global_language().equals("sc") ? "未知错误" : "未知錯誤");
                builder.create().show();
            }
            else
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Title / Photo can't be nothing." : ddc.get_global_language().equals("sc") ? "标题/照片不什么也没有。" : "標題/照片不什麼也沒有");
                builder.create().show();
            }
        }
        catch (Exception e){
            Log.e("Post Create Gallery API Error ", e.toString());
            closeProgressWithServerError();
        }
    }

    /**
     * Collects every recipe row into query values and multipart lists and posts them with
     * type=create. Rows are matched by type and, for text boxes, by lower-cased identity; title
     * and ingredients must be non-empty, every step needs text, and at least one step must be
     * collected. Validation failures dismiss the progress dialog and return, and exceptions end in
     * closeProgressWithServerError.
     */
    public void postCreateRecipe()
    {
        try
        {
            String title = "";
            String description = "";
            String addTags = "";
            String ingredients = "";

            // -1 is what the query carries for each spinner value when no createRecipeSpinners row
            // is found.
            int difficulty = -1;
            int technique = -1;
            int hour = -1;
            int mins = -1;
            int taste = -1;

            // Three parallel lists sent as step_brief[], step_photo[] and stepindex[]; entry i of
            // each list belongs to the same step.
            ArrayList<String> stepDescriptions = new ArrayList<String>();
            ArrayList<File> stepImages = new ArrayList<File>();
            ArrayList<Integer> stepindex = new ArrayList<Integer>();

            File recipe_image = null;

            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    if( ((SelectiveImageView) view).getImageUri() == null  )
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No image !" : ddc.get_global_language().equals("sc") ? "错误：没有图片" : "錯誤：沒有圖片");
                        builder.create().show();
                        return;
                    }

                    recipe_image = new File(((SelectiveImageView) view).getImageUri().getPath());
                }
                else if (view instanceof EditTextBox_wTitle)
                {
                    String tempTitle = ((EditTextBox_wTitle) view).getIdentity();

                    // Boxes without an identity are not form fields and are skipped.
                    if(tempTitle == null || tempTitle.equals(""))
                        continue;
                    String tempContent = ((EditTextBox_wTitle) view).getContentText();

                    // The empty checks come first, so an empty title or ingredients box never
                    // reaches the assignments below.
                    if( tempTitle.toLowerCase().equals("title") && (tempContent == null || tempContent.equals("")) )
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Title !" : ddc.get_global_language().equals("sc") ? "错误：无标题" : "錯誤：無標題");
                        builder.create().show();
                        return;
                    }
                    else if( tempTitle.toLowerCase().equals("ingredients") && ( tempContent == null || tempContent.equals("") ))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Ingredients !" : ddc.get_global_language().equals("sc") ? "错误：没有配料" : "錯誤：沒有配料");
                        builder.create().show();
                        return;
                    }
                    else if( tempTitle.toLowerCase().equals("title") )
                    {
                        title = ((EditTextBox_wTitle) view).getContentText();
                    }
                    else if( tempTitle.toLowerCase().equals("description") )
                    {
                        description = ((EditTextBox_wTitle) view).getContentText();
                    }
                    else if( tempTitle.toLowerCase().equals("add tags") )
                    {
                        // Each tags box adds its text plus a comma, and the trailing comma is cut
                        // when the query is built; for example "soup" becomes "soup," here and
                        // "soup" in the request.
                        addTags += ((EditTextBox_wTitle) view).getContentText().concat(",");
                    }
                    else if( tempTitle.toLowerCase().equals("ingredients") )
                    {
                        ingredients = ((EditTextBox_wTitle) view).getContentText();
                    }

                    // A null text, for example from the description box, stops the post here,
                    // before URLEncoder.encode would receive null.
                    if(tempContent == null)
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Input Error !" : ddc.get_global_language().equals("sc") ? "错误：輸入錯誤" : "錯誤：輸入錯誤");
                        builder.create().show();
                        return;
                    }
                }
                else if (view instanceof stepCreateBox)
                {
                    File file;

                    Uri tempUri = ((stepCreateBox) view).getImageUri();
                    if(tempUri != null) {
                        file = new File(tempUri.getPath());
                    }
                    else{
                        // A step without a picture gets a new empty temporary file in external
                        // storage, so step_photo[] still holds an entry for it; the suffix "png"
                        // has no dot, so the file name ends in png directly. If the file cannot be
                        // created the exception goes to the catch block.
                        file = File.createTempFile("empty", "png", Environment.getExternalStorageDirectory());
                    }

                    String stepDescription = ((stepCreateBox) view).getStepDescription();

                    if(stepDescription == null || stepDescription.equals(""))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // The step number shown is the count of steps accepted so far plus one;
                        // for example, after two valid steps an empty third reports Step3.
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Description on the Step" + String.valueOf(stepindex.size()+1) + " !" : ddc.get_global_language().equals("sc") ? "错误：无详情于步骤"+ String.valueOf(stepindex.size()+1) + " !" :
                                "錯誤：無詳情於步驟" + String.valueOf(stepindex.size()+1) + " !" );
                        builder.create().show();
                        return;
                    }

                    stepDescriptions.add(stepDescription);

                    // A picture URI whose file does not exist ends the whole row loop here, so no
                    // later row, including any later step, is read.
                    if (file != null && file.exists())
                    {
                        // indexOf returns the first equal description; when the step texts are
                        // distinct that is the step just added, so the file sits at the same index
                        // as its text.
                        stepImages.add(stepDescriptions.indexOf(stepDescription), file);
                        // stepindex holds 1, 2, 3 and so on, one number per step that has a file.
                        stepindex.add(stepindex.size() + 1);
                    }
                    else {
                        break;
                    }
                }
                else if( view instanceof createRecipeSpinners )
                {
                    difficulty = ( (createRecipeSpinners) view).getDifficultyID();
                    technique = ((createRecipeSpinners) view).getTechID();
                    hour = ( (createRecipeSpinners) view).getHourID();
                    mins = ( (createRecipeSpinners) view).getMinID();
                    taste = ( (createRecipeSpinners) view).getTasteID();
                }
            }

            // No steps, or a first step whose file was missing, leaves stepindex empty and stops
            // the post.
            if(stepindex.size() < 1){
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Please insert at least one Step !" : ddc.get_global_language().equals("sc") ? "错误：请插入至少一个步骤 !" : "錯誤：請插入至少一個步驟 !");
                builder.create().show();
                return;
            }

            // blogger_tag drops the last character when the length is over 2: "a,b," becomes
            // "a,b", while a one-character tag such as "a," (length 2) sends an empty value.
            // recipe_blogger_id carries -1 in create mode.
            String request = "http://api.recipes.example/api/v/.json?target=handle_member_recipe&type=create" +
                             "&recipe_blogger_id=" + String.valueOf(this_ID) +
                             "&brief=" + URLEncoder.encode(description, "UTF-8") +
                             "&title=" + URLEncoder.encode(title , "UTF-8") +
                             "&blogger_tag=" + (addTags.length() > 2 ?URLEncoder.encode(addTags.substring(0 , addTags.length() - 1), "UTF-8") : "") +
                             "&ingredient=" + URLEncoder.encode(ingredients, "UTF-8") +
                             "&difficulty=" + String.valueOf(difficulty) +
                             "&technique=" + String.valueOf(technique) +
                             "&hour=" + String.valueOf(hour) +
                             "&mins=" + String.valueOf(mins) +
                             "&taste=" + String.valueOf(taste) +
                             "&language=" + ddc.get_global_language() +
                             "&app_version=" + ddc.get_app_version() +
                             "&os=" + ddc.get_app_os() +
                             "&user_id=" + ddc.get_userID() +
                             "&password=" + ddc.get_password() +
                             "&loading=true"  ;

            // LinkedHashMap keeps the parts in insertion order: the recipe image first, then the
            // three step lists.
            Map<String, Object> param = new LinkedHashMap<String, Object>();

            param.put( "recipe_image" , recipe_image );
            param.put( "step_brief[]" , stepDescriptions );
            param.put( "step_photo[]" , stepImages );
            param.put( "stepindex[]",  stepindex);

            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);
            apiRequest_manager.setUrl(request);

            Map<String, Object> data = apiRequest_manager.execute("POST", param).get();

            // An OK status confirms the upload, and the upload listener fires once the user closes
            // the message.
            if( ((String) ((Map<String, Object>) data.get("data")).get("status")).equals("OK") )
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Your recipe have already been uploaded!" : ddc.get_global_language().equals("sc") ? "你的食谱已经上传！" : "你的食譜已經上傳！");

                AlertDialog ad = builder.create();

                ad.show();

                ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(onUploadSuccessListener != null)
                            onUploadSuccessListener.OnUploadSuccess();
                    }
                });

            }
            else
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                builder.create().show();
            }
        }
        catch (Exception e){
            Log.e("Post Create Gallery API Error ", e.toString());
            closeProgressWithServerError();
        }
    }

    /**
     * Same collection and checks as postCreateRecipe, sent with type=edit and this_ID as
     * recipe_blogger_id. On an OK status onUpdateSuccessListener receives "myRecipe" and the ID
     * after the message closes; failures follow the same dialogs as the create call.
     */
    public void postEditRecipe()
    {
        try
        {
            String title = "";
            String description = "";
            String addTags = "";
            String ingredients = "";

            int difficulty = -1;
            int technique = -1;
            int hour = -1;
            int mins = -1;
            int taste = -1;

            ArrayList<String> stepDescriptions = new ArrayList<String>();
            ArrayList<File> stepImages = new ArrayList<File>();
            ArrayList<Integer> stepindex = new ArrayList<Integer>();

            File recipe_image = null;

            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    recipe_image = new File(((SelectiveImageView) view).getImageUri().getPath());
                }
                else if (view instanceof EditTextBox_wTitle)
                {
                    String tempTitle = ((EditTextBox_wTitle) view).getIdentity();

                    // As in the create call, boxes without an identity are skipped.
                    if(tempTitle == null || tempTitle.equals(""))
                        continue;
                    String tempContent = ((EditTextBox_wTitle) view).getContentText();

                    if( tempTitle.toLowerCase().equals("title") && (tempContent == null || tempContent.equals("")) )
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Title !" : ddc.get_global_language().equals("sc") ? "错误：无标题" : "錯誤：無標題");
                        builder.create().show();
                        return;
                    }
                    else if( tempTitle.toLowerCase().equals("ingredients") && ( tempContent == null || tempContent.equals("") ))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Ingredients !" : ddc.get_global_language().equals("sc") ? "错误：没有配料" : "錯誤：沒有配料");
                        builder.create().show();
                        return;
                    }
                    else if( tempTitle.toLowerCase().equals("title") )
                    {
                        title = ((EditTextBox_wTitle) view).getContentText();
                    }
                    else if( tempTitle.toLowerCase().equals("description") )
                    {
                        description = ((EditTextBox_wTitle) view).getContentText();
                    }
                    else if( tempTitle.toLowerCase().equals("add tags") )
                    {
                        addTags += ((EditTextBox_wTitle) view).getContentText().concat(",");
                    }
                    else if( tempTitle.toLowerCase().equals("ingredients") )
                    {
                        ingredients = ((EditTextBox_wTitle) view).getContentText();
                    }

                    if(tempContent == null)
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Input Error !" : ddc.get_global_language().equals("sc") ? "错误：輸入錯誤" : "錯誤：輸入錯誤");
                        builder.create().show();
                        return;
                    }
                }
                else if (view instanceof stepCreateBox)
                {
                    File file;

                    Uri tempUri = ((stepCreateBox) view).getImageUri();

                    // Logs each step's picture path before it is turned into a File.
                    if(tempUri != null)
                        Log.w("recipe_image tempUri" , tempUri.getPath());

                    if(tempUri != null) {
                        file = new File(tempUri.getPath());
                    }
                    else {
                        file = File.createTempFile("empty", "png", Environment.getExternalStorageDirectory());
                    }

                    String stepDescription = ((stepCreateBox) view).getStepDescription();

                    if(stepDescription == null || stepDescription.equals(""))
                    {
                        progressDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(ddc.get_global_language().equals("en") ? "Error : No Description on the Step" + String.valueOf(stepindex.size()+1) + " !" : ddc.get_global_language().equals("sc") ? "错误：无详情于步骤"+ String.valueOf(stepindex.size()+1) + " !" :
                                "錯誤：無詳情於步驟" + String.valueOf(stepindex.size()+1) + " !" );
                        builder.create().show();

                        return;
                    }

                    stepDescriptions.add(stepDescription);

                    // As in the create call, a missing file ends the row loop and the steps
                    // collected so far are what gets checked below.
                    if (file != null && file.exists() )
                    {
                        stepImages.add(stepDescriptions.indexOf(stepDescription), file);
                        stepindex.add(stepindex.size() + 1);
                    }
                    else {
                        break;
                    }
                }
                else if( view instanceof createRecipeSpinners )
                {
                    difficulty = ( (createRecipeSpinners) view).getDifficultyID();
                    technique = ( (createRecipeSpinners) view).getTechID();
                    hour = ( (createRecipeSpinners) view).getHourID();
                    mins = ( (createRecipeSpinners) view).getMinID();
                    taste = ( (createRecipeSpinners) view).getTasteID();
                }
            }

            // At least one collected step is required before the edit is sent.
            if(stepindex.size() < 1){
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Please insert at least one Step !" : ddc.get_global_language().equals("sc") ? "错误：请插入至少一个步骤 !" : "錯誤：請插入至少一個步驟 !");
                builder.create().show();
                return;
            }

            Map<String, Object> param = new LinkedHashMap<String, Object>();
            // Built like the create query except for type=edit; recipe_blogger_id here is the
            // existing ID.
            String request = "http://api.recipes.example/api/v/.json?target=handle_member_recipe&type=edit" +
                             "&recipe_blogger_id=" + String.valueOf(this_ID) +
                             "&brief=" + URLEncoder.encode(description , "UTF-8") +
                             "&title=" + URLEncoder.encode(title, "UTF-8") +
                             "&blogger_tag=" + (addTags.length() > 2 ?URLEncoder.encode(addTags.substring(0 , addTags.length() - 1), "UTF-8") : "") +
                             "&ingredient=" + URLEncoder.encode(ingredients, "UTF-8") +
                             "&difficulty=" + String.valueOf(difficulty) +
                             "&technique=" + String.valueOf(technique) +
                             "&hour=" + String.valueOf(hour) +
                             "&mins=" + String.valueOf(mins) +
                             "&taste=" + String.valueOf(taste) +
                             "&language=" + ddc.get_global_language() +
                             "&app_version=" + ddc.get_app_version() +
                             "&os=" + ddc.get_app_os() +
                             "&user_id=" + ddc.get_userID() +
                             "&password=" + ddc.get_password() +
                             "&loading="+
                             "true" ;

            param.put( "recipe_image" , recipe_image );
            param.put( "step_brief[]" , stepDescriptions );
            param.put( "step_photo[]" , stepImages );
            param.put( "stepindex[]",  stepindex);

            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);
            apiRequest_manager.setUrl(request);

            Map<String, Object> data = apiRequest_manager.execute("POST", param).get();

            if( ((String) ((Map<String, Object>) data.get("data")).get("status")).equals("OK") )
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Your recipe update has been completed!" : ddc.get_global_language().equals("sc") ? "你的食谱更新已经完成！" : "你的食谱更新已经完成！");

                AlertDialog ad = builder.create();

                ad.show();

                ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(onUpdateSuccessListener != null)
                            onUpdateSuccessListener.OnUpdateSuccess("myRecipe",this_ID);
                    }
                });
            }
            else
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                builder.create().show();
            }
        }
        catch (Exception e){
            Log.e("Post Create Gallery API Error ", e.toString());
            closeProgressWithServerError();
        }
    }

    /**
     * Loads a recipe by this_ID, writes it into the rows built by initView, then inserts one step
     * box per direction. Errors are only logged, so a failed load leaves the form partly or wholly
     * empty without a dialog. The username is encoded with Uri.encode; the other values go in as
     * they are.
     */
    public void getRecipeDetail()
    {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);

        try
        {
            String request = "http://api.recipes.example/api/v/.json?target=member_recipe_details" +
                             "&recipe_id=" + String.valueOf(this_ID) +
                             "&u=" + Uri.encode(ddc.get_userName()) +
                             "&pw=" + ddc.get_password() +
                             "&os=" + ddc.get_app_os() +
                             "&language=" + ddc.get_global_language() +
                             "&loading=true" +
                             "&app_version=" + ddc.get_app_version();

            // The parsed response is cast to a gson LinkedTreeMap whose data entry holds the
            // recipe fields.
            LinkedTreeMap result = (LinkedTreeMap) apiRequest_manager.execute("GET", request).get();

            Map<String, Object> data = (Map<String, Object>) result.get("data");

            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    SelectiveImageView temp = (SelectiveImageView) view;

                    Object path = data.get("path");

                    // path arrives as a list whose first element is the main image.
                    if (path instanceof ArrayList)
                    {
                        path = (ArrayList<String>) path;

                        String imagePath = String.valueOf(((ArrayList<String>) path).get(0));

                        // An empty first path skips this box and leaves it without an image.
                        if(imagePath == null || imagePath.equals("")) { continue;}

                        temp.setImagePath(imagePath);
                    }
                }
                else if ( view instanceof EditTextBox_wTitle )
                {
                    EditTextBox_wTitle temp = (EditTextBox_wTitle) view;

                    // Identity is matched lower-cased, the same way the post methods read it.
                    if( temp.getIdentity().toLowerCase().equals("title") )
                    {
                        Object title = data.get("title");

                        if (title instanceof String) {
                            title = (String) title;

                            temp.setEditText( (String) title );
                        }
                    }
                    else if( temp.getIdentity().toLowerCase().equals("description") )
                    {
                        Object brief = data.get("brief");

                        if (brief instanceof String) {
                            temp.setEditText( (String) brief );
                        }
                    }
                    else if( temp.getIdentity().toLowerCase().equals("ingredients") )
                    {
                        // Ingredients come from data.block.ingredient, a map whose entries each
                        // hold a content value; they are joined with <br/> and passed through
                        // Html.fromHtml, so the breaks become line breaks and HTML entities are
                        // decoded. Example: entries "2 eggs" and "salt" give "2
                        // eggs<br/>salt<br/>", shown as two lines.
                        Object brief = ((Map<String, Object>) data.get("block")).get("ingredient");
                        if(brief instanceof LinkedTreeMap)
                        {
                            String content = "";

                            for ( Map.Entry<String, Map<String, String>> entry: ((Map<String, Map<String, String>>) brief).entrySet() ) {

                                content += String.valueOf(entry.getValue().get("content")).concat("<br/>");
                            }
                            temp.setEditText(Html.fromHtml(content).toString());

                        }
                    }
                    else if( temp.getIdentity().toLowerCase().equals("add tags") )
                    {
                        Object tags = data.get("tag");
                        if(tags!=null)
                        {
                            // Tags are shown as the text form of whatever value the server sent,
                            // with HTML markup removed by Html.fromHtml.
                            temp.setEditText(Html.fromHtml(String.valueOf(tags)).toString());
                        }
                    }
                }
                else if ( view instanceof createRecipeSpinners )
                {
                    createRecipeSpinners temp = (createRecipeSpinners) view;
                    // Spinner values are passed as strings; a missing field arrives as the text
                    // "null" through String.valueOf.
                    temp.setDifficulty(String.valueOf(data.get("difficulty")));
                    temp.setTaste(String.valueOf(data.get("taste")));
                    temp.setTech(String.valueOf(data.get("technique")));

                    try {
                        // time_required is treated as total minutes and may be sent as a decimal:
                        // "135.0" parses to 135, giving hour 2 and minutes 15. A failed parse is
                        // only logged and leaves the time spinners as they were.
                        int ttlMin = (int) Double.parseDouble( String.valueOf(data.get("time_required")) );
                        temp.setHour(String.valueOf(ttlMin / 60));
                        temp.setMin(String.valueOf(ttlMin%60));
                    }catch (Exception e){
                        Log.e("getRecipeDetail parseDouble" , e.toString());
                    }
                }
            }

            // Directions come from data.block.direction; each entry adds one step box, in the
            // map's iteration order.
            Map<String, Map<String, String>> brief = (Map<String, Map<String, String>>) ((Map<String, Object>) data.get("block")).get("direction");

            for (Map.Entry<String, Map<String, String>> entry: brief.entrySet() ) {

                String tempPath = entry.getValue().get("path");
                String tempTitle = entry.getValue().get("title");
                String tempContent = entry.getValue().get("content");
                tempPath = tempPath == null ? null : tempPath;
                // Step text is the title alone, the content alone when the title is empty, or both
                // joined by a comma. Example: title "Boil" with content "10 min" gives "Boil,10
                // min", and title "Boil" with empty content gives "Boil".
                tempContent = (tempTitle == null || tempTitle.equals("")) ? tempContent : tempTitle.concat( (tempContent == null || tempContent.equals("")) ? "" : ",".concat(tempContent) );

                // Goes through addStep(path, title), so each direction lands right after the
                // previous one through StepAnchor.
                addStep(tempPath , tempContent);
            }

        }catch(Exception e){
            Log.e("CreateForm getRecipeDetail API " ,  e.toString());
        }
    }

    /**
     * Loads the gallery entry by this_ID and fills the image and title rows; failures are only
     * logged and leave the rows as they were.
     */
    public void getGalleryDetail()
    {
        APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
        apiRequest_manager.setCommunicator(this);

        try{
            String request = "http://api.recipes.example/api/v/.json?target=gallery_details" +
                             "&gallery_id=" + String.valueOf(this_ID) +
                             "&u=" + Uri.encode(ddc.get_userName()) +
                             "&pw=" + ddc.get_password() +
                             "&os=" + ddc.get_app_os() +
                             "&language=" + ddc.get_global_language() +
                             "&loading=true" +
                             "&app_version=" + ddc.get_app_version();

            LinkedTreeMap result = (LinkedTreeMap) apiRequest_manager.execute("GET", request).get();

            Map<String, Object> data = (Map<String, Object>) result.get("data");

            for (View view : viewHolder )
            {
                if(view instanceof SelectiveImageView)
                {
                    SelectiveImageView temp = (SelectiveImageView) view;
                    Object path = data.get("path");

                    if (path instanceof ArrayList) {
                        // The first element of path becomes the image; an empty list throws in
                        // get(0), which ends the fill and is logged.
                        temp.setImagePath(String.valueOf(((ArrayList<String>) path).get(0)));
                    }
                }
                else if ( view instanceof EditTextBox_wTitle )
                {
                    // Every text box in the gallery form receives the title, since the title box
                    // is the only one there.
                    EditTextBox_wTitle temp = (EditTextBox_wTitle) view;
                    Object title = data.get("title");
                    if (title instanceof String) {
                        temp.setEditText( (String) title );
                    }
                }
            }

        }catch (Exception e){
            Log.e("CreateForm getGalleryDetail API " ,  e.toString());
        }
    }

    /**
     * Sends a GET with type=delete for this_ID, carrying the stored user ID and password. On an OK
     * status it confirms and calls onDeleteSuccessListener once the message closes; a non-OK
     * status or any exception closes the progress dialog with an error message.
     */
    public void deleteGallery()
    {
        try{
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);

            String request = "http://api.recipes.example/api/v/json2.8.php?target=handle_gallery&type=delete" +
                    "&gallery_id=" + this_ID +
                    "&user_id=" + ddc.get_userID() +
                    "&password=" + ddc.get_password() +
                    "&os=" + ddc.get_app_os() +
                    "&language=" + ddc.get_global_language() +
                    "&loading=true" +
                    "&app_version=" + ddc.get_app_version();

            Map<String, Object> result = apiRequest_manager.execute("GET",  request).get();

            // The status is read from the data map as in the post methods; a missing map or status
            // throws into the catch block.
            if(((String) ((Map<String, Object>) result.get("data")).get("status")).equals("OK"))
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Your photo has been deleted !" : ddc.get_global_language().equals("sc") ? "您的照片已被删除！" : "您的照片已被刪除！");

                AlertDialog ad = builder.create();

                ad.show();

                ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(onDeleteSuccessListener != null)
                            onDeleteSuccessListener.OnDeleteSuccess();
                    }
                });
            }
            else
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                builder.create().show();
            }

        }catch (Exception e){
            Log.e("deleteGallery API error ", e.toString());
            closeProgressWithServerError();
        }

    }

    /**
     * Same flow as deleteGallery, sent for recipes with this_ID as recipe_blogger_id; success also
     * ends in onDeleteSuccessListener.
     */
    public void deleteRecipe()
    {
        try
        {
            APIRequest_Manager apiRequest_manager = new APIRequest_Manager();
            apiRequest_manager.setCommunicator(this);

            String request = "http://api.recipes.example/api/v/json2.8.php?target=handle_member_recipe&type=delete" +
                    "&recipe_blogger_id=" + this_ID +
                    "&user_id=" + ddc.get_userID() +
                    "&password=" + ddc.get_password() +
                    "&os=" + ddc.get_app_os() +
                    "&language=" + ddc.get_global_language() +
                    "&loading=true" +
                    "&app_version=" + ddc.get_app_version();

            Map<String, Object> result = apiRequest_manager.execute("GET",  request).get();

            // Only an OK status counts as deleted; every other value shows the connection error.
            if(((String) ((Map<String, Object>) result.get("data")).get("status")).equals("OK"))
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Your recipe has been deleted !" :  ddc.get_global_language().equals("sc") ? "您的食谱已被删除！" : "您的食譜已被刪除！");

                AlertDialog ad = builder.create();

                ad.show();

                ad.setOnDismissListener( new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if(onDeleteSuccessListener != null)
                            onDeleteSuccessListener.OnDeleteSuccess();
                    }
                });
            }
            else
            {
                progressDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(ddc.get_global_language().equals("en") ? "Error : Server connection error !" : ddc.get_global_language().equals("sc") ? "错误：服务器连接错误 !" : "錯誤：服務器連接錯誤");
                builder.create().show();
            }

        }catch (Exception e){
            Log.e("delete recipe_blogger API error ", e.toString());
            closeProgressWithServerError();
        }

    }

    /**
     * Decodes the bundled image_not_availabe drawable, writes it into the device's MediaStore
     * image collection under the title "empty", and returns the content URI it gets back; each
     * call inserts another copy.
     */
    private Uri getEmptyImageUri(Context inContext) {
        Bitmap inImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.image_not_availabe);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress( Bitmap.CompressFormat.JPEG, 100, bytes);

        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "empty", null);

        return Uri.parse(path);
    }

    /**
     * Adapter that shows the ViewHolder rows themselves: each position returns its stored View, so
     * the list recycles no views and every row keeps its typed text and picture while it is
     * scrolled away.
     */
    private class ViewConstructor extends BaseAdapter{

        private ArrayList<View> views = new ArrayList<>();
        private Context context;

        public ViewConstructor(Context context , ArrayList<View> views){
            this.context = context;
            this.views = views;
        }

        @Override
        public int getCount() {
            // Counts viewHolder directly, so after any add or remove a notifyDataSetChanged call
            // is all the list needs.
            return viewHolder.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects or stable IDs are used; getView reads the holder itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored; returning the stored row keeps its state across scrolling.
            View returnView = (View) viewHolder.get(position);
            // ListView lays out rows with AbsListView.LayoutParams, so each row gets fresh ones
            // here, full width and its own height, replacing whatever layout params it had.
            returnView.setLayoutParams( new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return returnView;
        }
    }

    /**
     * Host callback after a new gallery photo or recipe upload is confirmed and the message is
     * closed.
     */
    public interface OnUploadSuccessListener{
        void OnUploadSuccess();
    }

    /**
     * Optional; with no listener set, a successful upload only shows the message.
     */
    public void setOnUploadSuccessListener(OnUploadSuccessListener onUploadSuccessListener)
    {
        this.onUploadSuccessListener = onUploadSuccessListener;
    }

    /**
     * Host callback after an edit, receiving "myGallery" or "myRecipe" and the edited ID.
     */
    public interface OnUpdateSuccessListener{
        void OnUpdateSuccess(String type, int id);
    }

    public void setOnUpdateSuccessListener(OnUpdateSuccessListener onUpdateSuccessListener)
    {
        this.onUpdateSuccessListener = onUpdateSuccessListener;
    }

    /**
     * Host callback after a delete is confirmed and the message is closed.
     */
    public interface OnDeleteSuccessListener{
        void OnDeleteSuccess();
    }

    public void setOnDeleteSuccessListener(OnDeleteSuccessListener onDeleteSuccessListener)
    {
        this.onDeleteSuccessListener = onDeleteSuccessListener;
    }

    /**
     * Full-width Button wrapped in a RelativeLayout with padding of one twentieth of the screen
     * width, for example 54 px on a 1080 px screen.
     */
    private class commentButton extends RelativeLayout
    {
        private Button button;

        public commentButton(Context context , int screenWidth , String title , int src){
            super(context);

            int padding = screenWidth / 20 ;
            this.setPadding(padding,padding,padding,padding);

            button = new Button(context);
            RelativeLayout.LayoutParams button_LayoutParams = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
            button_LayoutParams.addRule(CENTER_IN_PARENT);

            button.setLayoutParams(button_LayoutParams);
            button.setText(title);
            button.setTextColor(0xFFFFFFFF);
            button.setBackgroundResource( src );

            this.addView(button);
        }

        @Override
        public void setOnClickListener(OnClickListener onClickListener)
        {
            // Forwards the listener to the inner Button, so only taps on the button itself, not on
            // the padding, run the action.
            button.setOnClickListener(onClickListener);
        }
    }
}
