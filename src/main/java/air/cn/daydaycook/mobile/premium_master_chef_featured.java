/*
 * Lists featured chefs as tappable image-and-title blocks in a ListView. The constructor fetches
 * the chef listing, waiting on the result, and fills four parallel lists; the adapter then builds
 * one block per name, matching image path and chef id by position. Tapping a block sends that
 * chef's id to the Communicator set through setCommunicator.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class premium_master_chef_featured extends ListView implements APIRequest_Manager.Communicator {
    private Communicator communicator;
    private DayDayCook ddc;
    /**
     * These four lists are filled in step by getContent; position i in each refers to the same
     * chef only when every response entry carries all four keys.
     */
    private ArrayList<String> chef_id = new ArrayList<String>();
    private ArrayList<String> chef_name = new ArrayList<String>();
    private ArrayList<String> chef_intro = new ArrayList<String>();
    private ArrayList<String> chef_image_path = new ArrayList<String>();

    public interface Communicator{
        public void shift_to_chef_info(String chefID);
    }

    public premium_master_chef_featured(Context context) {
        super(context);

        ddc = (DayDayCook) context.getApplicationContext();

        // Must run before the adapter is built, since the adapter reads the lists once for its
        // count and views.
        getContent();

        // The adapter keeps the same list instances, not copies, so it sees whatever getContent
        // added.
        block_list_adapter bla = new block_list_adapter(context, chef_name, chef_image_path);
        setAdapter(bla);
    }

    /*
    Right now as APIRequest_Manager data loading is synchronous, don't really need it yet. May need if using asyncTask for data loading
     */
    @Override
    public void update_screen() {

    }

    private void getContent(){
        APIRequest_Manager en = new APIRequest_Manager();
        en.setCommunicator(this);
        Map<String, Object> respond = new LinkedHashMap<>();

        try {
            String request = "http://api.server.example/api/v/.json?" + "target=".concat("premium_chef_listing") +
                    "&os=".concat(ddc.get_app_os()) + "&language=".concat(ddc.get_global_language()) +
                    "&loading=true" + "&app_version=".concat(ddc.get_app_version());

            // get() waits for the request to finish, which is why update_screen has nothing to do.
            respond = (Map) en.execute("GET", request).get();
        }
        catch (Exception e){
            Log.w("premium_master_chef_featured API ", e.toString());
        }

        // If the request threw, respond is still the empty map, data is null, and the method
        // returns with all lists empty, giving an adapter count of zero.
        ArrayList<Map<String, String>> data = (ArrayList<Map<String, String>>) respond.get("data");
        if (data == null)
            return;
        for (Map<String, String> each_data : data){
            // Keys other than the four checked are ignored; a missing key leaves its list shorter
            // than the others.
            for (Map.Entry<String, String> entry : each_data.entrySet()){

                if (entry.getKey().equals("chef_id")){
                    chef_id.add(entry.getValue());
                }
                if (entry.getKey().equals("chef_name")) {
                    chef_name.add(entry.getValue());
                }
                if (entry.getKey().equals("intro")) {
                    chef_intro.add(entry.getValue());
                }
                if (entry.getKey().equals("path")){
                    chef_image_path.add(entry.getValue());
                }
            }
        }
    }

    public void setCommunicator(Communicator obj){
        this.communicator = obj;
    }

    private class block extends LinearLayout {
        private ImageView image;
        private win_size_getter wsg;

        public block(Context context, String title, String image_path, final String chefID) {
            super(context);
            wsg = new win_size_getter(context);

            setOrientation(VERTICAL);
            setPadding(10, 10, 10, 10);

            image = new ImageView(context);
            LayoutParams image_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            image.setLayoutParams(image_LayoutParams);
            ImageLoader.getInstance().displayImage(image_path, image, ddc.get_image_display(), new SimpleImageLoadingListener(){
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    // Scales the height to keep the image's aspect ratio at screen width, for
                    // example a 600x400 image on a 1080-pixel screen gets floor(400 * 1080 / 600)
                    // = 720.
                    int height = (int) Math.floor(loadedImage.getHeight() * 1.0 * wsg.get_screen_width() / loadedImage.getWidth());
                    ViewGroup.LayoutParams image_params = image.getLayoutParams();
                    image_params.height = height;
                    image.requestLayout();
                }
            });

            Decorative_text_box decorative_text_box = new Decorative_text_box(context, title);
            LayoutParams title_box_LayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            decorative_text_box.setLayoutParams(title_box_LayoutParams);

            addView(image);
            addView(decorative_text_box);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the outer view's communicator, so setCommunicator must be called before
                    // any block is tapped.
                    communicator.shift_to_chef_info(chefID);
                }
            });
        }

    }

    private class block_list_adapter extends BaseAdapter {
        private Context context;
        private ArrayList<String> title = new ArrayList<String>();
        private ArrayList<String> image_path = new ArrayList<String>();

        public block_list_adapter(Context context, ArrayList<String> title, ArrayList<String> image_path) {
            this.context = context;
            this.title = title;
            this.image_path = image_path;
        }

        @Override
        public int getCount() {
            // The name list decides the row count; getView also indexes the image path and chef id
            // lists at the same position.
            return title.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new block is built for every call and convertView is never reused, so each scroll
            // re-creates the views and starts a new image load.
            block mBlock = new block(context, title.get(position), image_path.get(position), chef_id.get(position));
            return mBlock;
        }

    }
}
