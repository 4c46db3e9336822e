/*
 * Shows a full-screen list of terms titles and opens the chosen term's text page in a web dialog.
 * The caller passes the header title through newInstance and the terms through setTermsList, which
 * fills itemList in the same order as termsList. setLayout shows those titles through
 * NPPlateAdapter on a black background and is run again on each orientation change. itemList is
 * read when setLayout builds the adapter, so titles added by a later setTermsList call appear only
 * after the next setLayout.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callalin.core.requestpostman.constants.NXToyServerURL;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogTitleBar;

public class NPTermsListDialog extends NPDialogBase implements NPPlateAdapter.ItemClickListener {
    public final static String TAG = "NPTermsListDialog";
    public static final String KEY_TITLE   = "title";

    /**
     * Index i holds termsList[i].title, which lets onItemClick map a position back to its term.
     */
    private ArrayList<String>   itemList = new ArrayList<String>();
    /**
     * Stays null until setTermsList runs; onItemClick reads it without a check.
     */
    private List<NXToyTerm>     termsList;

    public static NPTermsListDialog newInstance(Activity activity, String title)
    {
        NPTermsListDialog npTermsListDialog = new NPTermsListDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putString(KEY_TITLE, title);

        npTermsListDialog.setArguments(arguments);
        return npTermsListDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if (dialog == null) {
            dismiss();
            return null;
        }

        setLayout(dialog, activity.getResources().getConfiguration().orientation);

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout(getDialog(), newConfig.orientation);
    }
    @Override
    public void onItemClick(int position) {
        NXToyTerm terms = this.termsList.get(position);

        // The page address is the page server URL plus "/term/text/" plus the term id, so term id
        // 7 gives "<page server>/term/text/7".
        String url = NXToyServerURL.getPageServerURL() + "/term/text/" + terms.termID;

        NPWebDialogTitleBar npPrivacyPolicyDialog = NPWebDialogTitleBar.newInstance(activity, terms.title, url);
        npPrivacyPolicyDialog.showDialog(activity, "NPWebDialogTitleBar");
    }

    public void setTermsList(List<NXToyTerm> termsList)
    {
        // A null list is replaced by an empty one so onItemClick never sees null afterwards;
        // itemList is left unchanged in that case.
        if(termsList != null) {
            this.termsList = termsList;
            for (NXToyTerm toyTerms : termsList) {
                this.itemList.add(toyTerms.title);
            }
        }
        else {
            this.termsList = new ArrayList<NXToyTerm>();
        }
    }

    private void setLayout( Dialog dialog, int orientation)
    {
        if( orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            dialog.setContentView(R.layout.plate_portrait);
        }
        else
        {
            dialog.setContentView(R.layout.plate_landscape);
        }

        dialog.getWindow().setLayout(-1, -1);

        TextView menuTextView       = (TextView)dialog.findViewById(R.id.title);
        RelativeLayout backBtnView  = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout closeBtnView = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        // The header always shows the title argument from newInstance, without the "Setting"
        // fallback NPPlateDialog uses.
        String title = getArguments().getString(KEY_TITLE);
        menuTextView.setText(title);

        backBtnView.setVisibility(View.GONE);

        closeBtnView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });

        NPPlateAdapter adapter = new NPPlateAdapter(this.activity, dialog, itemList);
        adapter.setOnItemClickListener(this);
        // Unlike NPPlateDialog, this list sets an explicit black background on the adapter before
        // showing items.
        adapter.setBackground(Color.BLACK);
        adapter.showItem(orientation);
    }
}
