/*
 * Shows a full-screen dialog with a game's age rating details, built from a JSON string passed in
 * the fragment arguments. newInstance stores that JSON and the theme in a Bundle. onCreateDialog
 * parses the JSON with Gson into the gameInfo field and sets the title. For the known rating
 * values it calls setGrbRating to color the info table and fill its texts, then adds one icon per
 * content descriptor. setGrbRating reads the gameInfo field, so it must run only after a
 * successful parse. The close button dismisses the dialog and the back button is hidden.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXGraphicUtil;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.plate.result.NXToyGameInfoResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPGameInfoDialog extends NPDialogBase {
    public final static String TAG = "NPGameInfoDialog";
    public static final String KEY_GAME_INFO = "gameInfo";

    /**
     * Parsed form of the KEY_GAME_INFO argument, set in onCreateDialog; it is not assigned when
     * NXStringUtil.isNotNull rejects the argument.
     */
    private NXToyGameInfoResult.ResultSet gameInfo;

    /**
     * Only stores the raw JSON string; parsing happens in onCreateDialog each time the dialog is
     * built, so a malformed string surfaces there rather than here.
     */
    public static NPGameInfoDialog newInstance(Activity activity, String gameInfoMap)
    {
        NPGameInfoDialog npGameInfoDialog = new NPGameInfoDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putString(KEY_GAME_INFO, gameInfoMap);

        npGameInfoDialog.setArguments(arguments);
        return npGameInfoDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a Dialog from the base class nothing can be laid out, so the fragment dismisses
        // itself and returns null.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            dismiss();
            return null;
        }

        dialog.setContentView(R.layout.game_info);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        dialog.getWindow().setLayout(-1, -1);

        NXToyLocaleManager  toyLocaleManager     = NXToyLocaleManager.getInstance();
        LinearLayout        grbInfoLinearLayout  = (LinearLayout)dialog.findViewById(R.id.gameGrbInfo);
        TextView            menuTextView         = (TextView)dialog.findViewById(R.id.title);
        ImageView           imgView              = (ImageView)dialog.findViewById(R.id.imgAgeRating);
        RelativeLayout      backBtnView          = (RelativeLayout) dialog.findViewById(R.id.backBtn);
        RelativeLayout      closeBtnView         = (RelativeLayout) dialog.findViewById(R.id.closeBtn);

        String gameInfo = getArguments().getString(KEY_GAME_INFO);

        if(NXStringUtil.isNotNull(gameInfo)) {
            this.gameInfo = new Gson().fromJson(gameInfo, NXToyGameInfoResult.ResultSet.class);
        }
        // After dismissing, the built Dialog is still returned rather than null, so the caller
        // always gets a Dialog object once the base class supplied one.
        if (this.gameInfo == null) {
            dismiss();
            return dialog;
        }

        // An empty or missing title falls back to the fixed text "Setting" in the header.
        if(this.gameInfo != null && NXStringUtil.isNotNull(this.gameInfo.title))
            menuTextView.setText(this.gameInfo.title);
        else
            menuTextView.setText("Setting");

        backBtnView.setVisibility(View.GONE);

        // Only the rating values 0, 12, 15, 18 and 99 are handled; any other value leaves the
        // colors, the texts and the badge image as the layout defines them. The calls below read
        // this.gameInfo without a null check, because a missing or empty argument dismissed the
        // dialog above.
        if (this.gameInfo.grbRating == 0) {
            setGrbRating(dialog, "#005500", "#003c00", toyLocaleManager.getString(R.string.npres_grbrating_all), "#ffffff", "#80aa80");
            imgView.setImageResource(R.drawable.icon_all_72);
        }
        else if (this.gameInfo.grbRating == 12) {
            setGrbRating(dialog, "#000077", "#000056", toyLocaleManager.getString(R.string.npres_grbrating_12), "#ffffff", "#8080bb");
            imgView.setImageResource(R.drawable.icon_12_72);
        }
        else if(this.gameInfo.grbRating == 15) {
            setGrbRating(dialog, "#ffcc00", "#cca300", toyLocaleManager.getString(R.string.npres_grbrating_15), "#000000", "#7f6600");
            imgView.setImageResource(R.drawable.icon_15_72);
        }
        else if(this.gameInfo.grbRating == 18) {
            setGrbRating(dialog, "#440000", "#360000", toyLocaleManager.getString(R.string.npres_grbrating_18), "#ffffff", "#a28080");
            imgView.setImageResource(R.drawable.icon_18_72);
        }
        else if(this.gameInfo.grbRating == 99) {
            setGrbRating(dialog, "#005500", "#003c00", toyLocaleManager.getString(R.string.npres_grbrating_test), "#ffffff", "#80aa80");
            imgView.setImageResource(R.drawable.icon_test_72);
        }

        // grbField must be non-null because size() is called on it. Each entry adds one ImageView,
        // even when it matches none of the known descriptors below; in that case the view stays in
        // the row with no image. The right margin is 5 dip except on the last icon, so three
        // entries give margins of 5, 5 and 0 dip and no gap after the row.
        int	 grbFieldCount = this.gameInfo.grbField.size();
        for (int i = 0; i < grbFieldCount ; i++)
        {
            int         margin = 0;
            ImageView   img = new ImageView(activity);

            if(i == grbFieldCount-1)
                margin = 0;
            else
                margin = 5;

            // Each icon slot is 50 by 58 dip, converted to pixels through NXGraphicUtil.dipToPix
            // with the activity, so the size scales with screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( NXGraphicUtil.dipToPix(activity, 50), NXGraphicUtil.dipToPix(activity, 58));
            lp.setMargins(0, 0, NXGraphicUtil.dipToPix(activity, margin),0);

            img.setLayoutParams(lp);

            // Matching is an exact equals against strings from toyLocaleManager, so an entry gets
            // an icon only when its text is identical to one of these resource strings; case or
            // spacing differences leave it blank.
            if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_sexuality)))
                img.setImageResource(R.drawable.icon_sexuality_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_violence)))
                img.setImageResource(R.drawable.icon_violence_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_drug)))
                img.setImageResource(R.drawable.icon_drug_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_horror)))
                img.setImageResource(R.drawable.icon_horror_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_crime)))
                img.setImageResource(R.drawable.icon_crime_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_language)))
                img.setImageResource(R.drawable.icon_language_72);
            else if(this.gameInfo.grbField.get(i).equals(toyLocaleManager.getString(R.string.npres_grbfield_gambling)))
                img.setImageResource(R.drawable.icon_gambling_72);
            // Icons are appended to gameGrbInfo in the order of grbField.
            grbInfoLinearLayout.addView(img);
        }

        // The close button is the only way out of the dialog provided here.
        closeBtnView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Every color argument is a string such as "#ffffff" passed to Color.parseColor, which throws
     * IllegalArgumentException on an unparsable value. tableImg is parsed as a color and becomes
     * the background of customerservice_table. Title, company and companyNo come from the gameInfo
     * field, so this must run after onCreateDialog has set it.
     */
    public void setGrbRating(Dialog dialog, String tableImg, String lineColor, String grbRating, String grbRatingTextColor, String menuTextColor)
    {
        View lineView;

        TextView grbRatingTextView = (TextView)dialog.findViewById(R.id.ageRating);
        LinearLayout customerServiceTableLayout = (LinearLayout)dialog.findViewById(R.id.customerservice_table);

        // All nine line IDs must exist in game_info, because each findViewById result is used
        // without a null check; each line gets lineColor.
        int[] grbLineViewID = { R.id.grbLine1,
                R.id.grbLine2,
                R.id.grbLine3,
                R.id.grbLine4,
                R.id.grbLine5,
                R.id.grbLine6,
                R.id.grbLine7,
                R.id.grbLine8,
                R.id.grbLine9 };

        for (int i = 0; i < grbLineViewID.length; i++)
        {
            lineView = dialog.findViewById(grbLineViewID[i]);
            lineView.setBackgroundColor(Color.parseColor(lineColor));
        }

        customerServiceTableLayout.setBackgroundColor(Color.parseColor(tableImg));
        // The localized rating text is shown in grbRatingTextColor, the same color used for the
        // value texts below.
        grbRatingTextView.setText(grbRating);
        grbRatingTextView.setTextColor(Color.parseColor(grbRatingTextColor));

        TextView tempTextView;

        // Value views (service title, company name and company number) get their text from
        // gameInfo and the grbRatingTextColor color.
        tempTextView = (TextView)dialog.findViewById(R.id.serviceTitle);
        tempTextView.setText(this.gameInfo.title);
        tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

        tempTextView = (TextView)dialog.findViewById(R.id.companyName);
        tempTextView.setText(this.gameInfo.company);
        tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

        tempTextView = (TextView)dialog.findViewById(R.id.companyNo);
        tempTextView.setText(this.gameInfo.companyNo);
        tempTextView.setTextColor(Color.parseColor(grbRatingTextColor));

        // The four "Menu" label views keep their layout text and only take menuTextColor.
        tempTextView = (TextView)dialog.findViewById(R.id.serviceTitleMenu);
        tempTextView.setTextColor(Color.parseColor(menuTextColor));

        tempTextView = (TextView)dialog.findViewById(R.id.companyNameMenu);
        tempTextView.setTextColor(Color.parseColor(menuTextColor));

        tempTextView = (TextView)dialog.findViewById(R.id.ageRatingMenu);
        tempTextView.setTextColor(Color.parseColor(menuTextColor));

        tempTextView = (TextView)dialog.findViewById(R.id.companyNoMenu);
        tempTextView.setTextColor(Color.parseColor(menuTextColor));
    }
}
