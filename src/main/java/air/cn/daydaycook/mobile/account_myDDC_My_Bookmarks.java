/*
 * Builds a scrollable bookmarks screen of four stacked Bookmark_subblock views (recipes, videos,
 * photos and member recipes), with headings in the app's global language. The blocks are created
 * the first time the view is attached. Each block registers this view as its loading-finished
 * handler and gets a click listener that forwards a tab index through the Communicator. This view
 * counts the loading callbacks and notifies its own handler once every child block has reported.
 * Both setters may be called after attach, because each callback checks for null when it fires.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

/**
 * Serves as the shared loading listener for its child blocks and passes their combined completion
 * outward.
 */
public class account_myDDC_My_Bookmarks extends ScrollView implements Bookmark_subblock.OnDataLoadingFinishedHandler{

    private DayDayCook ddc;
    private LinearLayout container;
    private Communicator communicator;
    /**
     * Typed with this class's own nested interface, which hides the same-named one inherited from
     * Bookmark_subblock; it receives the single combined notification.
     */
    private OnDataLoadingFinishedHandler onDataLoadingFinishedHandler;
    private ArrayList<String> item = new ArrayList<String>();
    private ArrayList<String> item_id = new ArrayList<String>();
    private ArrayList<String> title = new ArrayList<String>();
    private ArrayList<String> path = new ArrayList<String>();
    /**
     * Each child callback increments this count, which is compared against the container's child
     * count to tell when all blocks have loaded.
     */
    private int childDataLoadingFinishedCount = 0;

    public account_myDDC_My_Bookmarks(Context context){
        super(context);
        this.ddc = (DayDayCook) context.getApplicationContext();
        win_size_getter wsg = new win_size_getter(context);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.container = new LinearLayout(context);
        FrameLayout.LayoutParams container_LayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.container.setLayoutParams(container_LayoutParams);
        this.container.setOrientation(LinearLayout.VERTICAL);
        // A bottom padding of a quarter of the screen width leaves blank space below the last
        // block when scrolled to the end; for example, a 1080 px wide screen gives 270 px.
        this.container.setPadding(0, 0, 0, (wsg.get_screen_width() / 4));
        this.addView(container);
    }

    @Override
    protected void onAttachedToWindow(){
        super.onAttachedToWindow();
        // Blocks are built on the first attach rather than in the constructor.
        if (this.container.getChildCount() == 0) {
            fetch_layout();
        }
    }

    public static account_myDDC_My_Bookmarks newInstance(Context in_context) {
        account_myDDC_My_Bookmarks my_Bookmarks_subblock = new account_myDDC_My_Bookmarks(in_context);
        return my_Bookmarks_subblock;
    }

    private void fetch_layout(){
        String recipes_block_tag;
        String videos_block_tag;
        String photos_block_tag;
        String member_recipe_block_tag;

        // Any language other than "en" or "sc" falls through to the traditional Chinese headings.
        if (ddc.get_global_language().equals("en")) {
            recipes_block_tag = "FAVORITE RECIPES";
            videos_block_tag = "FAVORITE VIDEOS";
            photos_block_tag = "FAVORITE PHOTOS";
            member_recipe_block_tag = "FAVORITE MEMBER RECIPES";
        } else if (ddc.get_global_language().equals("sc")) {
            recipes_block_tag = "最爱食谱";
            videos_block_tag = "最爱视频";
            photos_block_tag = "最爱照片";
            member_recipe_block_tag = "最爱会员食谱";
        } else {
            recipes_block_tag = "最愛食譜";
            videos_block_tag = "最愛視頻";
            photos_block_tag = "最愛照片";
            member_recipe_block_tag = "最愛會員食譜";
        }

        // The third argument selects the bookmark category the block shows. The tab indices passed
        // to changeTag below do not follow block order: recipes 0, photos 1, videos 2, member
        // recipes 3.
        Bookmark_subblock recipes_block = Bookmark_subblock.newInstance(getContext(), recipes_block_tag, "recipe");
        recipes_block.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        recipes_block.setOnDataLoadingFinishedHandler(this);
        this.container.addView(recipes_block);

        recipes_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(communicator != null){
                    communicator.changeTag(0);
                }
            }
        });

        Bookmark_subblock videos_block = Bookmark_subblock.newInstance(getContext(), videos_block_tag, "video");
        videos_block.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videos_block.setOnDataLoadingFinishedHandler(this);
        this.container.addView(videos_block);

        videos_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(communicator != null){
                    communicator.changeTag(2);
                }
            }
        });

        Bookmark_subblock photos_block = Bookmark_subblock.newInstance(getContext(), photos_block_tag, "gallery");
        photos_block.setOnDataLoadingFinishedHandler(this);
        photos_block.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.container.addView(photos_block);

        photos_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(communicator != null){
                    communicator.changeTag(1);
                }
            }
        });

        Bookmark_subblock member_recipe_block = Bookmark_subblock.newInstance(getContext(), member_recipe_block_tag, "member_recipe");
        member_recipe_block.setOnDataLoadingFinishedHandler(this);
        member_recipe_block.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        this.container.addView(member_recipe_block);

        member_recipe_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(communicator != null){
                    communicator.changeTag(3);
                }
            }
        });
    }

    @Override
    public void OnDataLoadingFinished(){
        ++childDataLoadingFinishedCount;
        // With four blocks added, the fourth callback raises the count to 4, which equals
        // getChildCount(), and only then is the outer handler called; earlier callbacks return
        // without notifying.
        if(childDataLoadingFinishedCount == this.container.getChildCount()){
            if(onDataLoadingFinishedHandler != null){
                onDataLoadingFinishedHandler.OnDataLoadingFinished();
            }
        }
    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    public void setOnDataLoadingFinishedHandler(OnDataLoadingFinishedHandler onDataLoadingFinishedHandler){
        this.onDataLoadingFinishedHandler = onDataLoadingFinishedHandler;
    }

    public static interface Communicator{
        public void changeTag(int tab);
    }

    public static interface OnDataLoadingFinishedHandler{
        public void OnDataLoadingFinished();
    }
}
