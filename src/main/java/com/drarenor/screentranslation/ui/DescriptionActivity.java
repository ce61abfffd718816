/*
 * Shows a static help screen: onCreate sets its layout, initData puts a titled toolbar with an up
 * arrow in the action bar, and initEvent makes that arrow close the screen.
 */
package com.drarenor.screentranslation.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.drarenor.screentranslation.R;
import com.drarenor.screentranslation.base.BaseActivity;

public class DescriptionActivity extends BaseActivity {
  private Toolbar toolbar;

  @Override public void onViewClicked(int id) {

  }

  @Override public void initView() {

  }

  @Override public void initData() {
    toolbar = (Toolbar) findViewById(R.id.act_description_toolbar);
    toolbar.setTitle("使用说明");
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  @Override public void initListener() {

  }

  @Override public void initEvent() {
    // toolbar is set in initData, so this must run after it.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_description);

  }
}
