/*
 * Builds one page of a paged intro from the section number stored in its arguments. newInstance
 * puts that number in the bundle, and onCreateView reads it back to choose the page's image URI
 * and background color. onCreateView also sizes the next and skip buttons to half the screen
 * width. Button taps go to a Communicator that the host supplies through setCommunicator; until
 * one is set, taps do nothing. On page 8, the next button leaves for home instead of asking for a
 * swipe.
 */
package air.cn.daydaycook.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * A placeholder fragment containing a simple view.
 */
public class Intro_PlaceholderFragment extends Fragment {
    /**
     * The fragment argument representing the section number for a fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    private win_size_getter wsg;
    /**
     * Stays null until the host calls setCommunicator; every click handler checks it at click
     * time, so a host may set it after the view is created.
     */
    private Communicator communicator;


    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static Intro_PlaceholderFragment newInstance(int sectionNumber) {
        // The section number travels in the argument bundle rather than in a field, so
        // onCreateView can read it again after the system recreates the fragment.
        Intro_PlaceholderFragment fragment = new Intro_PlaceholderFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this empty public constructor, so any state the
     * page needs must come through the arguments.
     */
    public Intro_PlaceholderFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Built on every onCreateView and used only here, for the screen width.
        wsg = new win_size_getter(getActivity());

        View rootView = inflater.inflate(R.layout.intro_fragment, container, false);
        ImageView iv = (ImageView)rootView.findViewById(R.id.intro_imageView);
        final Button intro_next = (Button)rootView.findViewById(R.id.intro_next);
        Button intro_skip = (Button)rootView.findViewById(R.id.intro_skip);
        final LinearLayout intro_Content = (LinearLayout)rootView.findViewById(R.id.intro_Content);

        // Half the screen width, e.g. 1080 px gives 540 px; next sits at the bottom right.
        RelativeLayout.LayoutParams intro_next_LayoutParams = new RelativeLayout.LayoutParams(wsg.get_screen_width()/2,RelativeLayout.LayoutParams.WRAP_CONTENT);
        intro_next_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        intro_next_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        intro_next.setLayoutParams(intro_next_LayoutParams);

        // Skip uses the same half width but is pinned to the top right.
        RelativeLayout.LayoutParams intro_skip_LayoutParams = new RelativeLayout.LayoutParams(wsg.get_screen_width()/2,RelativeLayout.LayoutParams.WRAP_CONTENT);
        intro_skip_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        intro_skip_LayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        intro_skip.setLayoutParams(intro_skip_LayoutParams);

        // Only 1 to 8 match a case below; any other number sets neither image nor background, and
        // next keeps asking for a swipe.
        final int position = getArguments().getInt(ARG_SECTION_NUMBER);

        intro_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(communicator != null){
                    // The host receives this page's own section number, not the index of the page
                    // to show next.
                    communicator.view_pager_swip(position);
                }
            }
        });

        intro_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(communicator != null){
                    communicator.shift_to_home();
                }
            }
        });

        DayDayCook ddc = (DayDayCook)getActivity().getApplicationContext();
        // Display options come from the application object, so every intro page shares the same
        // image settings.
        DisplayImageOptions options= ddc.get_image_display();
        String imageUri = "";

        switch (position) {
            case 1:
                imageUri = "drawable://2130837668";
                intro_Content.setBackgroundColor(0xffe15e4f);
                break;
            case 2:
                imageUri = "drawable://2130837669";
                intro_Content.setBackgroundColor(0xffe15e4f);
                break;
            case 3:
                imageUri = "drawable://2130837670";
                intro_Content.setBackgroundColor(0xffabaf29);
                break;
            case 4:
                imageUri = "drawable://2130837671";
                intro_Content.setBackgroundColor(0xffabaf29);
                break;
            case 5:
                imageUri = "drawable://2130837672";
                intro_Content.setBackgroundColor(0xffabaf29);
                break;
            case 6:
                imageUri = "drawable://2130837673";
                intro_Content.setBackgroundColor(0xffabaf29);
                break;
            case 7:
                imageUri = "drawable://2130837674";
                intro_Content.setBackgroundColor(0xffabaf29);
                break;
            case 8:
                imageUri = "drawable://2130837675";
                intro_Content.setBackgroundColor(0xff624f41);
                // The last page's "next" button leaves the intro
                intro_next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A view keeps a single click listener, so this replaces the swipe
                        // listener set above, and page 8 never calls view_pager_swip.
                        if(communicator != null){
                            communicator.shift_to_home();
                        }
                    }
                });
                break;
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is a process-wide singleton that loads into the view asynchronously;
        // SimpleImageLoadingListener adds no callbacks of its own.
        imageLoader.displayImage(imageUri, iv, options, new SimpleImageLoadingListener());

        return rootView;
    }

    public void setCommunicator(Communicator communicator) {
        this.communicator = communicator;
    }

    /**
     * Host-side callbacks: view_pager_swip for next on pages 1 to 7, and shift_to_home for skip
     * and for next on page 8.
     */
    public interface Communicator {
        public void view_pager_swip(int position);
        public void shift_to_home();
    }
}
