/*
 * Hosts the recipe section as a retained fragment that holds a TabHost with five tabs. Each tab's
 * content is an empty FrameLayout whose id serves as a fragment container. When a tab is selected,
 * onTabChanged creates that tab's child fragment on first use, caches it in a field and replaces
 * it into the matching holder, so later visits reuse the same instance. Child fragments report
 * back through the Communicator interfaces this class implements, and most of those calls are
 * forwarded unchanged to this fragment's own Communicator, which the host must supply through
 * setCommunicator. The starting tab comes from the optional "index" argument.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabHost;

import java.util.ArrayList;

public class recipes_tab_controller extends Fragment
    implements recipe_main_controller.Communicator, recipes_gallery_controller.Communicator,
    recipe_meal_planner_controller.Communicator, recipe_find_inspiration.Communicator,
    TabHost.OnTabChangeListener {

  private TabHost tabHost;
  private View view;
  /**
   * Two instances of the same list fragment: the first is created with key "recipe_list" for the
   * Main tab, the second with "member_recipe_list" for the Member Recipers tab.
   */
  private recipe_main_controller recipeMainController, recipeMainController_member;
  private recipes_gallery_controller recipesGalleryController;
  private recipe_meal_planner_controller recipeMealPlannerController;
  private recipe_find_inspiration recipeFindInspiration;
  private static final String myKey = "recipes tab controller";
  private DayDayCook ddc;
  private Communicator communicator;
  /**
   * Index handed to setCurrentTab whenever the tabs are rebuilt; it survives view recreation
   * because the fragment instance is retained.
   */
  private int currentTag = 0;

  @Override
  public  void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Keeps this fragment object, and with it the cached child fragments and currentTag, across
    // configuration changes; onCreateView still rebuilds the view and the tabs each time.
    setRetainInstance(true);
  }

  /**
   * No arguments are set, so onCreateView leaves currentTag at its existing value.
   */
  public static recipes_tab_controller newInstance(){
    recipes_tab_controller rtc = new recipes_tab_controller();
    return rtc;
  }

  public static recipes_tab_controller newInstance(int index) {
    recipes_tab_controller rtc = new recipes_tab_controller();
    Bundle arg = new Bundle();
    arg.putInt("index", index);
    rtc.setArguments(arg);
    return rtc;
  }

  public void popShare() {
    if (communicator != null) {
      communicator.popShare();
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // ddc must be set before setTabHostView runs, because every tab label reads the global
    // language from it.
    ddc = (DayDayCook) (getActivity().getApplicationContext());
    view = inflater.inflate(R.layout.ddc_app_recipe_v01, container, false);
    // The "index" argument is optional. Without it the current tab index is kept, 0 by default.
    if (getArguments() != null) {
      currentTag = getArguments().getInt("index");
    }

    setTabHostView(view);

    return view;
  }

  public void setTabHostView(View view) {

    tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
    // The listener is registered before any tab is added. TabHost selects tab 0 when the first tab
    // is added, so onTabChanged("Main") runs during addTab(tab0) and loads the Main fragment.
    tabHost.setOnTabChangedListener(this);
    // setup() must run before addTab when the TabHost comes from an inflated layout rather than
    // from a TabActivity.
    tabHost.setup();

    TabHost.TabSpec tab0 = tabHost.newTabSpec("Main");
    tab0.setIndicator("Main");
    // The label depends on the global language: "en" gives the English text, "sc" the first
    // Chinese variant, and any other value, including an unknown code, the second variant; the
    // same rule applies to every tab below.
    tab0.setIndicator((ddc.get_global_language()).equals("en") ? "Main"
        : ((ddc.get_global_language()).equals("sc") ? "主页"
            : "主頁"));
    // Each tab's content is an empty full-size FrameLayout whose id (holder 0 here, holders 1 to 4
    // for the following tabs) is the container onTabChanged replaces fragments into; the view is
    // created when the tab is first shown.
    tab0.setContent(new TabHost.TabContentFactory() {
      public View createTabContent(String tag) {
        FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
        MyPlannersViewContainer.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                                        )
        );
        MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder0);
        return MyPlannersViewContainer;
      }
    });
    tabHost.addTab(tab0);

    TabHost.TabSpec tab1 = tabHost.newTabSpec("Meal Planners");
    tab1.setIndicator("Meal Planners");
    tab1.setIndicator((ddc.get_global_language()).equals("en") ? "Meal Planners"
        : ((ddc.get_global_language()).equals("sc") ? "膳食规划师"
            : "膳食規劃師"));
    tab1.setContent(new TabHost.TabContentFactory() {
      public View createTabContent(String tag) {
        FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
        MyPlannersViewContainer.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                                        )
        );
        MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder1);
        return MyPlannersViewContainer;
      }
    });
    tabHost.addTab(tab1);

    TabHost.TabSpec tab2 = tabHost.newTabSpec("Find Inspiration");
    tab2.setIndicator("Find Inspiration");
    tab2.setIndicator(
        (ddc.get_global_language()).equals("en") ? "Find Inspiration"
        : ((ddc.get_global_language()).equals("sc") ? "找点灵感"
            : "找點靈感")
    );
    tab2.setContent(new TabHost.TabContentFactory() {
      public View createTabContent(String tag) {
        FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
        MyPlannersViewContainer.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                                        )
        );
        MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder2);
        return MyPlannersViewContainer;
      }
    });
    tabHost.addTab(tab2);

    TabHost.TabSpec tab3 = tabHost.newTabSpec("Member Recipers");
    tab3.setIndicator("Member Recipers");
    tab3.setIndicator(
        (ddc.get_global_language()).equals("en") ? "Member Recipers"
        : ((ddc.get_global_language()).equals("sc") ? "会员食谱"
            : "會員食譜")
    );
    tab3.setContent(new TabHost.TabContentFactory() {
      public View createTabContent(String tag) {

        FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
        MyPlannersViewContainer.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                                        )
        );
        MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder3);
        return MyPlannersViewContainer;
      }
    });
    tabHost.addTab(tab3);

    TabHost.TabSpec tab4 = tabHost.newTabSpec("Gallery");
    tab4.setIndicator("Gallery");
    tab4.setIndicator(
        (ddc.get_global_language()).equals("en") ? "Gallery"
        : ((ddc.get_global_language()).equals("sc") ? "照片集"
            : "照片集")
    );
    tab4.setContent(new TabHost.TabContentFactory() {
      public View createTabContent(String tag) {
        FrameLayout MyPlannersViewContainer = new FrameLayout(getActivity());
        MyPlannersViewContainer.setLayoutParams(
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
                                        )
        );
        MyPlannersViewContainer.setId(R.id.tabHostFragmentHolder4);
        return MyPlannersViewContainer;
      }
    });
    tabHost.addTab(tab4);
    // With currentTag 0 this changes nothing, because Main is already current. An index outside 0
    // to 4 is ignored by TabHost, which leaves Main selected.
    tabHost.setCurrentTab(currentTag);
    // Applies the same background drawable to each tab indicator view.
    for (int i = 0; i < tabHost.getTabWidget().getTabCount(); i++) {
      tabHost.getTabWidget().getChildTabViewAt(i).setBackgroundResource(R.drawable
          .recipe_tab_host_setting);
    }

  }

  /**
   * Dispatches on the tag strings given to newTabSpec, so renaming a tag means changing it in both
   * places; an unmatched id does nothing. Each branch first tells the host which tab is shown,
   * then lazily builds and caches the tab's fragment with this as its communicator, and finally
   * commits a replace into that tab's holder.
   */
  @Override
  public void onTabChanged(String tabId) {
    if (tabId.equals("Main")) {
      if (communicator != null) {
        communicator.showSpecialIcon("Main");
      }
      if (recipeMainController == null) {
        recipeMainController = recipe_main_controller.newInstance("recipe_list");
        recipeMainController.setCommunicator(this);
      }
      getFragmentManager().beginTransaction()
          .replace(R.id.tabHostFragmentHolder0, recipeMainController).commit();
    } else if (tabId.equals("Meal Planners")) {
      if (communicator != null) {
        communicator.showSpecialIcon("Meal Planners");
      }
      if (recipeMealPlannerController == null) {
        recipeMealPlannerController = recipe_meal_planner_controller.newInstance();
        recipeMealPlannerController.setCommunicator(this);
      }
      getFragmentManager().beginTransaction()
          .replace(R.id.tabHostFragmentHolder1, recipeMealPlannerController).commit();
    } else if (tabId.equals("Find Inspiration")) {
      if (communicator != null) {
        communicator.showSpecialIcon("Find Inspiration");
      }
      if (recipeFindInspiration == null) {
        // Created with a fixed int argument; because the instance is cached, the argument only
        // takes effect at first creation.
        recipeFindInspiration = recipe_find_inspiration.newInstance(0xffabb12a);
        recipeFindInspiration.setCommunicator(this);
      }
      getFragmentManager().beginTransaction()
          .replace(R.id.tabHostFragmentHolder2, recipeFindInspiration).commit();
    } else if (tabId.equals("Member Recipers")) {
      if (communicator != null) {
        communicator.showSpecialIcon("Member Recipers");
      }
      if (recipeMainController_member == null) {
        recipeMainController_member = recipe_main_controller.newInstance("member_recipe_list");
        recipeMainController_member.setCommunicator(this);
      }
      getFragmentManager().beginTransaction()
          .replace(R.id.tabHostFragmentHolder3, recipeMainController_member).commit();
    } else if (tabId.equals("Gallery")) {
      if (communicator != null) {
        communicator.showSpecialIcon("Gallery");
      }
      if (recipesGalleryController == null) {
        recipesGalleryController = new recipes_gallery_controller();
        recipesGalleryController.setCommunicator(this);
      }
      getFragmentManager().beginTransaction()
          .replace(R.id.tabHostFragmentHolder4, recipesGalleryController).commit();
    }
  }

  /**
   * Forwards to the host without a null check, so setCommunicator must have been called before any
   * child fragment navigates; the next three forwarding methods follow the same rule.
   */
  public void switch_to_individual_recipe(String recipe_id) {
    communicator.switch_to_individual_recipe(recipe_id);
  }

  public void switch_to_meal_planner_result(int id, ArrayList<String> requestString) {
    communicator.switch_to_meal_planner_result(id, requestString);
  }

  public void switch_to_gallery_inner(String gallery_id) {
    communicator.switch_to_gallery_inner(gallery_id);
  }

  public void switch_to_individual_member_recipe(String item_id) {
    communicator.switch_to_individual_member_recipe(item_id);
  }

  public void setCommunicator(Communicator communicator) {
    this.communicator = communicator;
  }

  /**
   * Selecting tab 2 first fires onTabChanged for Find Inspiration when that tab is not already
   * current, which creates its holder view, so the replace in shiftToInspirationResult has a
   * container to target.
   */
  public void switch_to_inspiration_result(String item_id) {
    tabHost.setCurrentTab(2);
    shiftToInspirationResult(item_id);
  }

  public void switch_to_search_result(String query, String type) {
    if (communicator != null) {
      communicator.switch_to_search_result(query, type);
    }
  }

  /**
   * A null requestString means the parameter is read from the cached Find Inspiration fragment,
   * which requires that tab to have been shown at least once; if that yields null or an empty
   * string, an alert is shown and nothing is replaced.
   */
  public void shiftToInspirationResult(String requestString) {
    if (requestString == null) {
      requestString = recipeFindInspiration.getInspirationSearchingParam();
      if (requestString == null || requestString.equals("")) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Please select at least one ingredient, thx");

        AlertDialog dialog = builder.create();

        dialog.show();

        return;
      }
    }
    // The list key is "find_inspiration@" plus the request, so request "abc" gives
    // "find_inspiration@abc". This fragment is not cached, so switching to another tab and back
    // puts the cached inspiration fragment into holder 2 again.
    recipe_main_controller rmp = recipe_main_controller.newInstance("find_inspiration".concat("@")
        .concat(requestString));
    rmp.setCommunicator(this);
    getFragmentManager().beginTransaction().replace(R.id.tabHostFragmentHolder2, rmp).commit();
  }

  /**
   * Reports the selected tab index to the host; onPause below sends the same report, so the host
   * can receive it twice when the fragment is paused and then detached.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if (communicator != null) {
      communicator.onDetachFromFragment(tabHost.getCurrentTab());
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (communicator != null) {
      communicator.onDetachFromFragment(tabHost.getCurrentTab());
    }

  }

  /**
   * Callbacks the host of this fragment implements: navigation requests forwarded from the child
   * fragments, the tab-shown notification from onTabChanged, and the tab index reported on pause
   * and detach.
   */
  public interface Communicator {
    void switch_to_individual_recipe(String recipe_id);

    void switch_to_gallery_inner(String gallery_id);

    void switch_to_meal_planner_result(int id, ArrayList<String> requestString);

    void switch_to_individual_member_recipe(String item_id);

    void switch_to_search_result(String query, String type);

    void showSpecialIcon(String tabName);

    void popShare();

    void onDetachFromFragment(int tabIndex);
  }

}
