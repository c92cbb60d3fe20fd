/*
 * Builds the account settings screen as a Fragment, with a language selector, terms and about
 * links, and a sign-out button, all labelled in the current global language. Picking a language in
 * the non-cancelable popup stores the choice in cus_lang. The popup's dismiss listener then
 * applies that choice to the app and asks the Communicator to renew the screen, but only when it
 * differs from the current language. Sign-out clears the login flag, writes a fresh initial log
 * and asks the Communicator to redirect, and a log from prepareLog is written whenever the
 * fragment detaches. setCommunicator must be called first, because neither the language change nor
 * sign-out checks the Communicator for null.
 */
package air.cn.daydaycook.mobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class account_setting extends Fragment{

        private TextView account_setting_language_input;
        private TextView account_setting_language_tag;
        private TextView account_setting_TAC_tag;
        private TextView account_setting_aboutDDC_tag;
        private Button account_setting_button;
        /**
         * This field is reassigned for each language popup, and the language buttons dismiss the
         * dialog that was created most recently.
         */
        private Dialog dialog;
        private AlertDialog aboutDDC_popup;
        private DayDayCook ddc;
        private Communicator communicator;
        /**
         * Holds the pending language code from the popup. It starts as the app's current language
         * each time the view is created, so dismissing without a change triggers nothing.
         */
        private String cus_lang;
        private termsAndConditionPopUp termsAndConditionPopUp;



    public static account_setting newInstance() {
        account_setting as = new account_setting();
        return as;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The application object supplies the language, login state and typefaces used below.
        this.ddc = (DayDayCook) getActivity().getApplicationContext();
        this.cus_lang = ddc.get_global_language();

        View view = inflater.inflate(R.layout.account_setting, container, false);

        this.account_setting_language_input = (TextView) view.findViewById(R.id.account_setting_language_input);
        this.account_setting_TAC_tag = (TextView) view.findViewById(R.id.account_setting_TAC_tag);
        this.account_setting_aboutDDC_tag = (TextView) view.findViewById(R.id.account_setting_aboutDDC_tag);
        this.account_setting_language_tag = (TextView) view.findViewById(R.id.account_setting_language_tag);
        this.account_setting_button = (Button) view.findViewById(R.id.account_setting_button);

        String account_setting_TAC_tag_text;
        String account_setting_aboutDDC_tag_text;
        String account_setting_language_text;
        String account_setting_language_input_text;
        String account_setting_button_text;

        // Any language other than "en" or "sc", including "tc", gets the traditional Chinese
        // labels.
        if (this.ddc.get_global_language().equals("en")) {
            account_setting_TAC_tag_text = "Terms & Conditions";
            account_setting_aboutDDC_tag_text = "About DDC";
            account_setting_language_text = "Language";
            account_setting_language_input_text = "English";
            account_setting_button_text = "Sign Out";
        } else if (this.ddc.get_global_language().equals("sc")) {
            account_setting_TAC_tag_text = "条款与条件 ";
            account_setting_aboutDDC_tag_text = "关于DDC";
            account_setting_language_text = "语言";
            account_setting_language_input_text = "中文 - 简体";
            account_setting_button_text = "登出";
        } else {
            account_setting_TAC_tag_text = "條款與條件";
            account_setting_aboutDDC_tag_text = "關於DDC";
            account_setting_language_text = "語言";
            account_setting_language_input_text = "中文 - 繁體";
            account_setting_button_text = "登出";
        }

        this.account_setting_language_input.setText(account_setting_language_input_text);

        this.account_setting_language_input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout language_setting_popup = new LinearLayout(getActivity());
                inflater.inflate(R.layout.account_setting_language_select, language_setting_popup, true);

                Button language_setting_english = (Button) language_setting_popup.findViewById(R.id.language_setting_english);
                language_setting_english.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each language button only records its code and dismisses the dialog; the
                        // choice is applied in the dismiss listener, so all three buttons share
                        // one path.
                        cus_lang = "en";
                        dialog.dismiss();
                    }
                });

                Button language_setting_tc = (Button) language_setting_popup.findViewById(R.id.language_setting_tc);
                language_setting_tc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cus_lang = "tc";
                        dialog.dismiss();
                    }
                });

                Button language_setting_sc = (Button) language_setting_popup.findViewById(R.id.language_setting_sc);
                language_setting_sc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cus_lang = "sc";
                        dialog.dismiss();
                    }
                });

                ab.setView(language_setting_popup);
                dialog = ab.create();
                // The dialog cannot be cancelled, so back presses and outside taps do not close
                // it; the only exits are the three language buttons, and each sets cus_lang first.
                dialog.setCancelable(false);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // For example, with the app in "en", pressing the sc button sets the
                        // global language to "sc" and calls renew_setting with this fragment,
                        // while pressing English leaves everything unchanged.
                        if (!cus_lang.equals(ddc.get_global_language())) {
                            ddc.set_global_language(cus_lang);
                            communicator.renew_setting(account_setting.this);
                        }
                    }
                });

                dialog.show();
            }
        });

        this.account_setting_TAC_tag.setText(account_setting_TAC_tag_text);

        this.account_setting_TAC_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termsAndConditionPopUp = new termsAndConditionPopUp(getActivity());
                termsAndConditionPopUp.show();
            }
        });

        this.account_setting_aboutDDC_tag.setText(account_setting_aboutDDC_tag_text);

        this.account_setting_aboutDDC_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // A new aboutDDC_popup view and dialog are built on each click, and this dialog
                // can be closed by back presses or outside taps.
                aboutDDC_popup = builder.setView(new aboutDDC_popup(getActivity())).create();
                aboutDDC_popup.setCancelable(true);
                aboutDDC_popup.show();
            }
        });

        this.account_setting_aboutDDC_tag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:

                        break;
                    case MotionEvent.ACTION_UP:

                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;

                }
                // Returning false leaves the touch unconsumed, so the click listener above still
                // gets the tap; none of the switch cases takes any action.
                return false;
            }
        });

        this.account_setting_language_tag.setText(account_setting_language_text);

        this.account_setting_button.setText(account_setting_button_text);
        this.account_setting_button.setTypeface(ddc.getTypeface("RobotoSlab-Regular"));

        // Visibility is set only once here, so the sign-out button reflects the login state at the
        // time the view was created.
        if(this.ddc.isLoginSuccess()){
            this.account_setting_button.setVisibility(View.VISIBLE);
        } else {
            this.account_setting_button.setVisibility(View.GONE);
        }

        this.account_setting_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check is repeated here so that a tap on a still-visible button does
                // nothing once the user is already signed out.
                if(ddc.isLoginSuccess()){
                    // The boolean overload sets the login flag to false; the result of initLog is
                    // then passed to writeLog before the redirect is requested.
                    ddc.isLoginSuccess(false);
                    Log_read_write_handler log_read_write_handler = Log_read_write_handler.newInstance(getActivity());
                    log_read_write_handler.writeLog(log_read_write_handler.initLog());
                    communicator.redirectToAccountWithInit();
                }
            }
        });

        return view;
    }

    public void setCommunicator(Communicator communicator){
        this.communicator = communicator;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Writes the log assembled by prepareLog each time the fragment detaches from its
        // activity.
        Log_read_write_handler lrwh = new Log_read_write_handler(getActivity());
        lrwh.writeLog(lrwh.prepareLog());
    }

    /**
     * The host implements this interface: renew_setting receives this fragment after a language
     * change, and redirectToAccountWithInit is called after sign-out.
     */
    public static interface Communicator{

        public void renew_setting(Fragment fragment);

        public void redirectToAccountWithInit();

    }

}
