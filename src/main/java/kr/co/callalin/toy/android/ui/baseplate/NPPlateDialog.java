/*
 * Shows a full-screen menu of plate items and runs the action that each item's code selects when
 * it is clicked. newInstance stores the plate JSON and a params JSON in the arguments.
 * onCreateDialog parses both with Gson, collects the item titles into itemList, and builds the
 * layout for the current orientation through setLayout; onConfigurationChanged repeats this on
 * rotation. Meta, backup, restore and push-setting items report back through the listener from
 * setPlateListener and then dismiss the dialog. The other items open screens through npAccount and
 * leave the dialog open.
 */
package kr.co.callalin.toy.android.ui.baseplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callalin.core.log.NXLog;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Map;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBasePlate;
import kr.co.callalin.npaccount.auth.result.model.NXToyPlateInfo;
import kr.co.callalin.npaccount.listener.NPPlateListener;
import kr.co.callalin.npaccount.plate.result.NXToyPlateActionPerformedResult;
import kr.co.callalin.npaccount.push.NXPPush;
import kr.co.callalin.npaccount.push.NXPPushMenuOption;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

public class NPPlateDialog extends NPDialogBase implements NPPlateAdapter.ItemClickListener {
    public final static String TAG = "NPPlateDialog";
    public static final String KEY_PLATE_INFO   = "plateInfo";
    public static final String KEY_PARAM_DATA   = "params";

    /**
     * Index i holds plateInfo.items[i].title; onItemClick relies on this order to map an adapter
     * position back to its item.
     */
    private ArrayList<String>   itemList;
    private NXToyBasePlate      plateInfo;
    private NPAccount           npAccount;
    /**
     * Parsed from the KEY_PARAM_DATA argument into an untyped Map; it is passed to showHelpCenter
     * and serialized again in handleURL.
     */
    private Map<String, Object> params;
    /**
     * Called without a null check by handleMeta and by the backup, restore and push-setting
     * callbacks, so it must be set before those items can be clicked.
     */
    private NPPlateListener     plateListener;

    public static NPPlateDialog newInstance(Activity activity, String plateInfo, String params)
    {
        NPPlateDialog npPlateDialog = new NPPlateDialog();
        Bundle arguments = new Bundle();

        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putString(KEY_PLATE_INFO, plateInfo);
        arguments.putString(KEY_PARAM_DATA, params);

        npPlateDialog.setArguments(arguments);
        return npPlateDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog == null) {
            dismiss();
            return null;
        }

        npAccount   = NPAccount.getInstance();
        // plateInfo.items must be non-null, because the loop below iterates it directly.
        plateInfo   = new Gson().fromJson(getArguments().getString(KEY_PLATE_INFO), NXToyBasePlate.class);
        params      = new Gson().fromJson(getArguments().getString(KEY_PARAM_DATA), Map.class);

        // A fresh list on every creation, so titles are not appended twice when onCreateDialog
        // runs again on the same fragment.
        this.itemList       = new ArrayList<String>();

        for (NXToyPlateInfo item : plateInfo.items)
        {
            itemList.add(item.title);
        }

        setLayout(dialog, activity.getResources().getConfiguration().orientation);

        // Falls back to the activity-based getInstance when the plain one returns null; clicks
        // that use npAccount only arrive after this method returns.
        if(npAccount == null)
            npAccount   = NPAccount.getInstance(getActivity());

        return dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation swaps the content view, so setLayout rebinds the header, the close button and a
        // new adapter to the new layout.
        setLayout(getDialog(), newConfig.orientation);
    }
    @Override
    public void onItemClick(int position) {
        // This local shadows the field; the field is still reached as this.plateInfo, as the
        // CODE_TODAY branch does for the group.
        NXToyPlateInfo plateInfo = this.plateInfo.items.get(position);
        String         code      = plateInfo.code;

        // equalsIgnoreCase lets "Notice" match CODE_NOTICE. A code matching no constant does
        // nothing, and a null code throws NullPointerException here.
        if (code.equalsIgnoreCase(NPPlateCodes.CODE_NOTICE))
        {
            npAccount.showNotice(activity);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_FAQ))
        {
            npAccount.showFAQ(activity);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_TERMS))
        {
            npAccount.showTermsList(activity, plateInfo.title);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_ACCOUNT))
        {
            npAccount.showMyAccount(activity, plateInfo.title);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_GAMEINFO))
        {
            npAccount.showGameInfo(activity);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_CUSTOMER_CENTER))
        {
            npAccount.showHelpCenter(activity, params);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_URL))
        {
            handleURL(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_URL_EXTERN))
        {
            handleURLExtern(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_META))
        {
            handleMeta(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_FORUM))
        {
            handleForum(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_DATA_BACKUP))
        {
            handleDataBackup(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_DATA_RESTORE))
        {
            handleDataRestore(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_PUSH_SETTING))
        {
            handlePushSetting(plateInfo);
        }
        else if (code.equalsIgnoreCase(NPPlateCodes.CODE_TODAY))
        {
            // The today screen is keyed by the group of the whole plate, not by anything on the
            // clicked item.
            int groupCode = this.plateInfo.group;
            npAccount.showToday(activity, groupCode);
        }
    }

    /**
     * 버튼 클릭시 actionPerformedResult로 결과를 보내주기 위해서 생성
     */
    public void setPlateListener(NPPlateListener listener)
    {
        this.plateListener = listener;
    }

    /**
     * Only ORIENTATION_PORTRAIT picks plate_portrait; landscape and undefined orientations both
     * get plate_landscape.
     */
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


        if(NXStringUtil.isNotNull(plateInfo.title))
            menuTextView.setText(plateInfo.title);
        else
            menuTextView.setText("Setting");


        backBtnView.setVisibility(View.GONE);

        closeBtnView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dismiss();
            }
        });

        // A new adapter is built on each call so it binds to the freshly set content view;
        // showItem receives the orientation for its own arrangement.
        NPPlateAdapter adapter = new NPPlateAdapter(this.activity, dialog, itemList);
        adapter.setOnItemClickListener(this);
        adapter.showItem(orientation);
    }

    private void handleURL(NXToyPlateInfo plateInfo)
    {
        String url = "";

        if (!plateInfo.meta.isEmpty() && plateInfo.meta.containsKey(NPPlateCodes.META_URL))
        {
            url = plateInfo.meta.get(NPPlateCodes.META_URL).toString();
        }

        if (plateInfo.meta.containsKey(NPPlateCodes.META_QUERY))
        {
            url = url + "?" + plateInfo.meta.get(NPPlateCodes.META_QUERY).toString();
        }

        // params is serialized to JSON only for use as post data by NPNCSDialog.
        String jsonPostData = new Gson().toJson(this.params, Map.class);

        // A URL containing this host opens NPNCSDialog titled with the whole plate's title. Any
        // other URL goes to showWeb titled with the clicked item's title.
        if(url.contains("support.callalin.com")) {
            NXLog.debug(url);
            NPNCSDialog webDialog = NPNCSDialog.newInstance(activity, this.plateInfo.title, url, jsonPostData);
            webDialog.showDialog(activity, "NPNCSDialog");
        }
        else {
            npAccount.showWeb(activity, plateInfo.title, url);
        }
    }

    /**
     * Hands the URL to whichever app handles ACTION_VIEW. NEW_TASK lets the activity start outside
     * the current task's flow. With no url key the Uri is empty, and if no app can handle it,
     * startActivity throws ActivityNotFoundException.
     */
    public void handleURLExtern(NXToyPlateInfo plateInfo)
    {
        String url = "";

        if (plateInfo.meta.containsKey(NPPlateCodes.META_URL)) {
            url = plateInfo.meta.get(NPPlateCodes.META_URL).toString();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Meta값들을 문자열로 바꿔 actionPerformedResult로 넘기고 창을 닫는다.
     */
    public void handleMeta(NXToyPlateInfo plateInfo)
    {
        // Code 0 with empty strings; requestTag marks the result as coming from a plate button
        // click so the receiver can tell it apart.
        NXToyPlateActionPerformedResult result = new NXToyPlateActionPerformedResult(0, "", "");
        result.requestTag = NXToyRequestTag.PlateButtonClick.getValue();

        if(plateInfo.meta != null)
        {
            NXLog.debug("meta " + plateInfo.meta.toString());
            // JSONObject turns the meta map into a JSON text, so meta {a: "b"} is delivered as
            // {"a":"b"}. A null meta is delivered as an empty string; both paths notify the
            // listener before dismissing.
            JSONObject metaObjects = new JSONObject(plateInfo.meta);

            //뽑아낸 Meta값을 문자열로 바꿔서 result에 넣어준다.
            result.result = metaObjects.toString();

            this.plateListener.onActionPerformedResult(result);
            this.dismiss();
        }
        else
        {
            result.result = "";

            this.plateListener.onActionPerformedResult(result);
            this.dismiss();
        }
    }

    public void handleForum(NXToyPlateInfo plateInfo)
    {
        // -1 is passed to showForum when no forum id key exists. When the key exists, its string
        // form must parse as an integer such as "12", or Integer.valueOf throws
        // NumberFormatException.
        int forumId = -1;

        if(plateInfo.meta.containsKey(NPPlateCodes.META_FORUM_ID))
        {
            forumId = Integer.valueOf(plateInfo.meta.get(NPPlateCodes.META_FORUM_ID).toString());
        }

        npAccount.showForum(activity, forumId);
    }

    public void handleDataBackup(NXToyPlateInfo plateInfo)
    {
        // The dialog stays open until the backup screen reports; its result is forwarded unchanged
        // to plateListener and the dialog is then dismissed.
        npAccount.showDataBackup(activity, plateInfo.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }

    private void handleDataRestore(NXToyPlateInfo plateInfo)
    {
        // Same flow as handleDataBackup: the restore screen's result goes to plateListener, then
        // the dialog closes.
        npAccount.showDataRestore(activity, plateInfo.title, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }

    private void handlePushSetting(NXToyPlateInfo plateInfo)
    {
        // meta must be non-null. Each label is empty when meta is empty or lacks its key, and
        // otherwise uses the value's toString().
        String pushLabel       = plateInfo.meta.isEmpty() == false && plateInfo.meta.containsKey(NPPlateCodes.META_PUSH_LABEL)       ? plateInfo.meta.get(NPPlateCodes.META_PUSH_LABEL).toString()       : "";
        String phoneLabel      = plateInfo.meta.isEmpty() == false && plateInfo.meta.containsKey(NPPlateCodes.META_PHONE_LABEL)      ? plateInfo.meta.get(NPPlateCodes.META_PHONE_LABEL).toString()      : "";
        String nightPushLabel  = plateInfo.meta.isEmpty() == false && plateInfo.meta.containsKey(NPPlateCodes.META_NIGHT_PUSH_LABEL)  ? plateInfo.meta.get(NPPlateCodes.META_NIGHT_PUSH_LABEL).toString()  : "";

        NXPPushMenuOption menuOption = new NXPPushMenuOption();
        menuOption.setPushLabelName(pushLabel);
        menuOption.setSmsLabelName(phoneLabel);
        menuOption.setNightPushName(nightPushLabel);

        // The push settings dialog is opened with getActivity(). Its result is forwarded to
        // plateListener and this dialog then closes.
        NXPPush.showPushSettingDialog(getActivity(), menuOption, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                plateListener.onActionPerformedResult(result);
                dismiss();
            }
        });
    }
}
