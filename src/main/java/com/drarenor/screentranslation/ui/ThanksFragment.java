/*
 * Shows a static screen whose three clickable views each open a web link. Each link is stored in a
 * string resource and passed to the system as an ACTION_VIEW intent.
 */
package com.drarenor.screentranslation.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseFragment;

public class ThanksFragment extends BaseFragment {
    public ThanksFragment() {
    }

    public static ThanksFragment newInstance() {
        ThanksFragment fragment = new ThanksFragment();
        return fragment;
    }

    public void loadSettings() {
    }

    public void setListeners() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_thanks, container, false);
        // loadSettings and setListeners are empty here. The same load, init, listen sequence as in
        // SettingFragment is kept so both fragments are set up the same way.
        loadSettings();
        initViews(rootView);
        setListeners();
        return rootView;
    }

    public void initViews(View rootView) {
        setOnClickById(rootView, R.id.frag_thanks_header);
        setOnClickById(rootView, R.id.frag_thanks_login);
        setOnClickById(rootView, R.id.frag_thanks_login_theme);
    }

    /**
     * The three cases differ only in the string resource. The URL is read when the view is
     * clicked, parsed into a Uri, and passed to ACTION_VIEW, so any app that handles that kind of
     * link may open it.
     */
    @Override
    public void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.frag_thanks_header:
                Intent headerLink = new Intent();
                headerLink.setAction("android.intent.action.VIEW");//调用系统自带的浏览器
                headerLink.setData(Uri.parse(getString(R.string.header_image_link)));
                startActivity(headerLink);
                break;
            case R.id.frag_thanks_login:
                Intent loginLink = new Intent();
                loginLink.setAction("android.intent.action.VIEW");//调用系统自带的浏览器
                loginLink.setData(Uri.parse(getString(R.string.login_bg_image_link)));
                startActivity(loginLink);
                break;
            case R.id.frag_thanks_login_theme:
                Intent nameLink = new Intent();
                nameLink.setAction("android.intent.action.VIEW");//调用系统自带的浏览器
                nameLink.setData(Uri.parse(getString(R.string.login_theme_link)));
                startActivity(nameLink);
                break;
        }
    }
}
