/*
 * Shows an untitled about dialog. A WebView displays a bundled raw resource, and the title gets a
 * typeface loaded from assets. Four image buttons each pass a fixed web address to openLink, which
 * asks the system to open it in a viewing app.
 */
package com.quatanix.love10sms;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

public class AboutFragment extends DialogFragment {
	Typeface tf;
	private WebView aboutWebView;
	private TextView title;
	private ImageButton site;
	private ImageButton facebook;
	private ImageButton twitter;
	private ImageButton youTube;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.about, container, false);
		aboutWebView = (WebView) rootView.findViewById(R.id.about);
		aboutWebView.getSettings().setJavaScriptEnabled(true);
		aboutWebView.loadUrl("file:///android_res/raw/aboout.png");
		aboutWebView.getSettings().setSupportZoom(true);

		site = (ImageButton) rootView.findViewById(R.id.dt4it_site);
		facebook = (ImageButton) rootView.findViewById(R.id.dt4it_facebook);
		twitter = (ImageButton) rootView.findViewById(R.id.dt4it_twitter);
		youTube = (ImageButton) rootView.findViewById(R.id.dt4it_youTube);

		title = (TextView) rootView.findViewById(R.id.about_title);
		tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/bauhausm_0.ttf");
		title.setTypeface(tf);

		// The four listeners differ only in the address they hand to openLink, so another link
		// button would follow the same pattern.
		site.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink("http://www.sampleapps.example");
			}
		});
		facebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink("https://www.facebook.com/sampleappsit");
			}
		});
		twitter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink("https://twitter.com/sampleapps");
			}
		});
		youTube.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openLink("http://www.youtube.com/user/sampleapps/feed");
			}
		});
		return rootView;
	}

	/**
	 * Builds an ACTION_VIEW intent from the parsed address and starts it from this fragment, so
	 * the system picks the app that handles the address's scheme.
	 */
	public void openLink(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// requestFeature must run before the dialog window gets its content view, and
		// DialogFragment sets that view only after onCreateView, so doing it here keeps that
		// order.
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

}
