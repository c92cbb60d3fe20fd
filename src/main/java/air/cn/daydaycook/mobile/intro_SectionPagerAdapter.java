/*
 * Supplies eight intro pages, each a new Intro_PlaceholderFragment, and relays their callbacks.
 * Every fragment gets this adapter as its Communicator, and the adapter forwards swipe and go-home
 * requests to the outer Communicator set through setCommunicator. Requests that arrive while none
 * is set are dropped.
 */
package air.cn.daydaycook.mobile;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.Locale;

public class intro_SectionPagerAdapter extends FragmentStatePagerAdapter implements Intro_PlaceholderFragment.Communicator {

	private Context context;
	private Communicator communicator;
	
	public intro_SectionPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}
	
	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		Intro_PlaceholderFragment pf = Intro_PlaceholderFragment.newInstance(position + 1);
		
		// Routes the fragment's requests through this adapter rather than straight to the host.
		pf.setCommunicator(this);
		return pf;
	}

	@Override
	public int getCount() {
		// Pages occupy positions 0 to 7.
		return 8;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		Locale.getDefault();
		// Each title is the position plus one, so position 3 shows "4".
		switch (position) {
		case 0:
			return String.valueOf(1);
		case 1:
			return String.valueOf(2);
		case 2:
			return String.valueOf(3);
		case 3:
			return String.valueOf(4);
		case 4:
			return String.valueOf(5);
		case 5:
			return String.valueOf(6);
		case 6:
			return String.valueOf(7);
		case 7:
			return String.valueOf(8);
		case 8:
			return String.valueOf(9);
		}
		return null;
	}
	
	
	
	//fragment callback method
	
	@Override
	public void view_pager_swip(int target_position)
	{
		// Forwarding is skipped until setCommunicator has been called.
		if(communicator != null)
		   communicator.view_pager_swip(target_position);
	}
	
	@Override
	public void shift_to_home()
	{
		if(communicator != null)
		   communicator.shift_to_home();
	}
	
	public void setCommunicator(Communicator communicator)
	{
		this.communicator = communicator;
	}
	
	/**
	 * Implemented by the host so it can move the pager to a target position or leave the intro.
	 */
	public interface Communicator
	{
		public void shift_to_home();
		public void view_pager_swip(int target_position);
	}
}
