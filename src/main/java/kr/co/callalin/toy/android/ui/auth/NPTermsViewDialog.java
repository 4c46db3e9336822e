/*
 * Shows a full-screen dialog with a caller-supplied terms title and body, a localized description
 * line and a close button. newInstance packs the title, the content and a theme id from
 * getToyDefaultTheme into the argument bundle. onCreateDialog reads the title and content back
 * from that bundle without a null check, so the dialog should be built through newInstance.
 */
package kr.co.callalin.toy.android.ui.auth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPTermsViewDialog	extends NPDialogBase
{
	private static final String KEY_TERMS_TITLE 	= "termsTitle";
	private static final String KEY_TERMS_CONTENT 	= "termsContent";
	public static final String TAG = "NPTermsViewDialog";
	
	public static NPTermsViewDialog newInstance(Activity context,String termsTitle,String TermsContent)
	{
		NPTermsViewDialog dialog = new NPTermsViewDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(context));

        args.putString(KEY_TERMS_TITLE,termsTitle);
        args.putString(KEY_TERMS_CONTENT,TermsContent);
 
        // Values kept in the argument bundle are restored when the fragment is recreated, so
        // nothing here depends on instance fields.
        dialog.setArguments(args);

		return (dialog);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);

		// If the base class yields no dialog, the fragment dismisses itself and returns null
		// instead of inflating the layout.
		if(dialog == null)
		{
			dismiss();
			return null;
		}

		dialog.setContentView(R.layout.npterms_view);
		// The window size is set after the content view so the dialog fills the screen in both
		// directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		
		// Get Layout
		NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance();
		
		TextView titleTextView = (TextView) dialog.findViewById(R.id.npterm_description);
		TextView termsTitleTextView = (TextView) dialog.findViewById(R.id.nptermview_title);
		TextView termsContnetTextView = (TextView) dialog.findViewById(R.id.nptermview_content);
		Button closeButton = (Button)dialog.findViewById(R.id.npterms_view_close);
		
		// Either value is null if the caller passed null, and TextView.setText(null) then shows an
		// empty view.
		String termsTitle = getArguments().getString(KEY_TERMS_TITLE);
		String termsContent = getArguments().getString(KEY_TERMS_CONTENT);

		// Only the description line is localized; the title and content are shown exactly as
		// passed in.
		titleTextView.setText(localeManager.getString(R.string.nptermsview_description));
		termsTitleTextView.setText(termsTitle);
		termsContnetTextView.setText(termsContent);
 
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return (dialog);
	}
}
