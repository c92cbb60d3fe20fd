package air.cn.daydaycook.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

/**
 * The launcher: on the app's first run it shows the eight intro pages (next turns the page; skip,
 * and next on the last page, open home); on later runs it opens home at once.
 */
public class ddc_app_intro_controller extends FragmentActivity implements intro_SectionPagerAdapter.Communicator {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!((DayDayCook) getApplicationContext()).isFirstTimeRunningApps()) {
            shift_to_home();
            return;
        }
        intro_SectionPagerAdapter adapter = new intro_SectionPagerAdapter(getSupportFragmentManager(), this);
        adapter.setCommunicator(this);
        viewPager = new ViewPager(this);
        viewPager.setId(R.id.container);
        viewPager.setAdapter(adapter);
        setContentView(viewPager);
    }

    /** Page numbers start at 1, so the page after page n is at index n. */
    @Override
    public void view_pager_swip(int target_position) {
        viewPager.setCurrentItem(target_position);
    }

    @Override
    public void shift_to_home() {
        startActivity(new Intent(this, ddc_app_home_controller.class));
        finish();
    }
}
