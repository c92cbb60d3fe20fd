/*
 * Fragment that shows a chef's page by wrapping a premium_master_chef_info view built for the chef
 * id given to newInstance. It registers itself as that view's communicator and passes the chef
 * name, recipe selection and coupon selection on to its own communicator.
 */
package air.cn.daydaycook.mobile;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class premium_chef_info extends Fragment implements premium_master_chef_info.Communicator{

    /**
     * Static, so the latest newInstance call sets the chef for all instances.
     */
    private static String chef_id;
    private win_size_getter wsg;
    private Communicator communicator;
    private DayDayCook ddc;

    public interface Communicator {
        void return_chef_name(String chef_name);
        void shift_to_individual_recipe(String recipe_id, String type);
        void shift_to_coupon_info(String coupon_id);
    }

    public static premium_chef_info newInstance(String Chef_ID){
        premium_chef_info pci = new premium_chef_info();
        chef_id = Chef_ID;
        return pci;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        premium_master_chef_info pmcf = new premium_master_chef_info(getActivity(),chef_id);
        pmcf.setCommunicator(this);
        return pmcf;
    }

    @Override
    public void return_chef_name(String chef_name) {
        // Unlike shift_to_coupon, these two forwards have no null check, so setCommunicator must
        // be called before the view reports events.
        communicator.return_chef_name(chef_name);
    }

    @Override
    public void shift_to_individual_recipe(String recipe_id,String type) {
        communicator.shift_to_individual_recipe(recipe_id,type);
    }

    @Override
    public void shift_to_coupon(String coupon_id) {
        // Without a communicator a coupon selection is silently dropped.
        if(communicator!=null)
            communicator.shift_to_coupon_info(coupon_id);
    }

    public void setCommunicator(Communicator communicator){
        this.communicator=communicator;
    }
}
