package com.module.news.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.module.base.application.BaseTitleActivity;
import com.module.base.application.SettingManager;
import com.module.news.R;

/**
 * Font size picker: the rows are the sizes of news_detail_news_size, stored with
 * SettingManager.setFontSizeType.
 */
public class SettingFontActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_setting_list_activity);
        setTitle(R.string.setting_font_size);
        setLeftDrawable(R.drawable.header_back_selector);

        ListView listView = (ListView) findViewById(R.id.setting_list);
        String[] sizes = getResources().getStringArray(R.array.news_detail_news_size);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, sizes));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setItemChecked(SettingManager.getFontSizeType(this), true);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SettingManager.setFontSizeType(this, position);
        finish();
    }
}
