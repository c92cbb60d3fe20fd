/*
 * Exercises the inspiration page and the meal planner against the test backend. Picked keywords
 * become removable labels, and Confirm sends them as comma-joined ids. The planner turns a preset
 * or per-dish-type counts into a plan whose titles, ingredients and directions are read from the
 * expandable list's adapter by reflection. Helpers find labels, clickable parts and pickers
 * through AppHost's view queries. The save test compares a guest with a signed-in user by the
 * bookmarks the backend stores.
 */
package air.cn.daydaycook.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InspirationPlannerTest {

    @Rule
    public final Backend backend = new Backend();
    private final AppHost host = new AppHost();

    /**
     * Collects the text of every chosen-keyword label in view order, dropping each label's Delete
     * text so only keyword names remain, e.g. Egg then Sweet picked gives [Egg, Sweet].
     */
    private List<String> chosen() {
        List<String> labels = new ArrayList<String>();
        for (Label_scrollToDelete label : host.all(Label_scrollToDelete.class)) {
            List<String> texts = host.textsOf(label);
            texts.remove("Delete");
            labels.addAll(texts);
        }
        return labels;
    }

    /**
     * Depth-first walk that adds every view with a click listener to found, parent before
     * children; callers pick parts by index, so this order matters.
     */
    private static List<View> clickable(View view, List<View> found) {
        if (view.hasOnClickListeners()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickable(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void pickedKeywordsAreChosenAndOneIsDeletedOnItsButton() throws Exception {
        assertTrue(host.fromHome("Button_Inspiration") instanceof ddc_app_inspiration_controller);
        assertTrue(host.content().containsAll(List.of("Ingredients", "Egg", "Tastes", "Sweet")));
        host.tap("Egg");
        host.tap("Sweet");
        assertEquals(List.of("Egg", "Sweet"), chosen());
        // The first label is Egg; clicking its first clickable part and then its second removes
        // it, leaving only Sweet.
        Label_scrollToDelete egg = host.all(Label_scrollToDelete.class).get(0);
        List<View> parts = clickable(egg, new ArrayList<View>());
        host.click(parts.get(0));
        host.click(parts.get(1));
        assertEquals(List.of("Sweet"), chosen());
    }

    @Test
    public void theInspirationPageOpensWhenItsRequestFails() throws Exception {
        backend.server.stop();
        assertTrue(host.fromHome("Button_Inspiration") instanceof ddc_app_inspiration_controller);
        assertTrue(chosen().isEmpty());
    }

    @Test
    public void confirmListsTheRecipesHoldingEveryChosenKeyword() throws Exception {
        host.fromHome("Button_Inspiration");
        host.tap("確認");
        // nothing chosen: Confirm does nothing
        assertTrue(backend.requests("inspiration_results").isEmpty());
        host.tap("Egg");
        host.tap("Sweet");
        host.tap("確認");
        // Egg and Sweet go out as keyword ids 1 and 8, comma-joined in one parameter.
        assertTrue(backend.requests("inspiration_results").get(0).contains("item_keyword_ids=1,8"));
        assertEquals(List.of("Egg Tart"), host.grid());
        host.tap("Egg Tart");
        assertTrue(backend.requests("recipe_details").get(0).contains("recipe_id=101"));
    }

    /**
     * Reaches the planner through the Recipes button and returns the activity the tap started.
     */
    private Activity planner() throws Exception {
        host.fromHome("Button_Recipes");
        return host.tap("膳食規劃師");
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void aPresetShowsItsPlanWithIngredientsAndDirections() throws Exception {
        planner();
        assertTrue(host.content().containsAll(List.of("Family Dinner", "Afternoon Tea", "Main Dish", "Soup", "Dessert")));
        host.tap("Family Dinner");
        // The preset's id goes out as meal_planner_preset_id, and Family Dinner is preset 1.
        assertTrue(backend.requests("preset_meal_planner_result").get(0).contains("meal_planner_preset_id=1"));
        assertEquals(List.of("Steamed Fish with Ginger", "Char Siu Pork", "Red Bean Soup"), plan("title"));
        assertTrue(plan("ingredients").get(0).startsWith("1 sea bass"));
        // Directions come back as one string with newline-separated steps.
        assertEquals("Lay ginger on the fish.\nSteam for 10 minutes.", plan("direction").get(0));
        openIngredientsTwice();
    }

    /** The first recipe's 材料 及 製法 opened, closed and opened again: its ingredients and directions show. */
    private void openIngredientsTwice() throws Exception {
        // Two rounds check that opening, closing and opening again still shows the same content.
        for (int i = 0; i < 2; i++) {
            // the picture is in the loader's memory by now, as on a phone
            host.await(() -> !ImageLoader.getInstance().getMemoryCache().keys().isEmpty());
            host.tap("材料 及 製法");
            assertTrue(host.content().containsAll(List.of(plan("ingredients").get(0), plan("direction").get(0))));
            host.tap("材料 及 製法");
        }
    }

    /** What the shown plan's list holds, item by item: title, ingredients or direction. */
    private List<String> plan(String field) {
        // The first ExpandableListView on screen holds the plan; field names a list field of its
        // adapter, so a wrong name fails only at run time.
        ExpandableListView list = host.all(ExpandableListView.class).get(0);
        return ReflectionHelpers.getField(list.getExpandableListAdapter(), field);
    }

    /**
     * For each picker whose texts contain dishType, clicks its second clickable part times times;
     * that part raises the count, as the search request's values show.
     */
    private void plus(String dishType, int times) throws Exception {
        for (NumberPicker_Horizonal_titleLeft_pickerRight picker : host.all(NumberPicker_Horizonal_titleLeft_pickerRight.class)) {
            if (host.textsOf(picker).contains(dishType)) {
                for (int i = 0; i < times; i++) {
                    host.click(clickable(picker, new ArrayList<View>()).get(1));
                }
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void countsPerDishTypeSuggestThatManyRecipesOfEach() throws Exception {
        planner();
        // each dish type's title keeps the app's font after its text appearance is applied
        DayDayCook ddc = (DayDayCook) host.activity().getApplicationContext();
        for (NumberPicker_Horizonal_titleLeft_pickerRight picker : host.all(NumberPicker_Horizonal_titleLeft_pickerRight.class)) {
            assertEquals(ddc.getTypeface("ProximaNovaCond-Regular_0"), ((TextView) picker.getChildAt(0)).getTypeface());
        }
        plus("Main Dish", 2);
        plus("Dessert", 1);
        host.tap("搜尋");
        // One parameter per dish type, keyed by type number: Main Dish raised twice gives 1=2, the
        // untouched type gives 2=0, and Dessert raised once gives 3=1.
        String request = backend.requests("suggested_meal_planner_result").get(0);
        assertTrue(request, request.contains("1=2") && request.contains("2=0") && request.contains("3=1"));
        // a count of zero: no soup
        assertEquals(List.of("Steamed Fish with Ginger", "Char Siu Pork", "Egg Tart"), plan("title"));
        openIngredientsTwice();
    }

    /**
     * Opens the bookmark dialog, types name into the first EditText on screen and saves.
     */
    private void saveAs(String name) throws Exception {
        host.tap("書籤所有");
        ((EditText) host.all(EditText.class).get(0)).setText(name);
        host.tap("儲存");
    }

    @Test
    public void aSignedInUserSavesThePlanAGuestCannot() throws Exception {
        planner();
        plus("Main Dish", 1);
        plus("Dessert", 1);
        host.tap("搜尋");
        saveAs("Weekday");
        // A guest's save is refused with this toast and stores no bookmark.
        assertEquals("Meal Planner fail to save", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.server.data.list("bookmarks").isEmpty());

        // After signing in, the same save is stored as one bookmark.
        DetailPagesTest.signIn();
        saveAs("Weekday");
        List<Map<String, Object>> saved = backend.server.data.list("bookmarks");
        assertEquals(1, saved.size());
        assertEquals("meal_planner", saved.get(0).get("item"));
        assertEquals("Weekday", saved.get(0).get("title"));
        // item_id holds the plan's recipe ids joined by commas: one Main Dish and one Dessert give
        // two ids.
        assertEquals("101,102", saved.get(0).get("item_id"));
    }
}
