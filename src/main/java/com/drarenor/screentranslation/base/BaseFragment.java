/*
 * Fragment counterpart of the activity base: onCreate stores the host activity as context, along
 * with its application and the preferences helper, and clicks registered through the helpers reach
 * onViewClicked keyed by view id.
 */
package com.drarenor.screentranslation.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.drarenor.screentranslation.ScreenTranslationApplication;
import com.drarenor.screentranslation.util.PrefsHelper;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    public Context context;

    public ScreenTranslationApplication app;
    public PrefsHelper prefs;

    @Override
    public void onClick(View view) {
        onViewClicked(view.getId());
    }


    public abstract void onViewClicked(int viewId);

    public void setOnClick(View v) {
        v.setOnClickListener(this);
    }

    public void setOnClickById(View rootView, int id) {
        rootView.findViewById(id).setOnClickListener(this);
    }

    public void showToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String string) {
        Toast.makeText(context, string, Toast.LENGTH_LONG).show();
    }


    @SuppressWarnings("unchecked")
    public <T extends View> T findChildView(View rootView, int id) {
        return (T) rootView.findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because getActivity is used, the fragment must be attached here, and the toast helpers
        // would pass a null context if called before onCreate.
        context = getActivity();
        app = ((ScreenTranslationApplication) getActivity().getApplication());
        prefs = PrefsHelper.getInstance(context);
    }

}
