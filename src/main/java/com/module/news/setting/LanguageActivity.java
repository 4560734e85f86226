package com.module.news.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alnedex.common.LanguageSetting;
import com.module.base.application.BaseTitleActivity;
import com.module.news.R;

/**
 * Language picker. The rows follow LanguageSetting's index order (en, hi, zh, in, es); picking
 * another language applies it and restarts the home screen so every page is drawn in it.
 */
public class LanguageActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_setting_list_activity);
        setTitle(R.string.setting_language);
        setLeftDrawable(R.drawable.header_back_selector);

        listView = (ListView) findViewById(R.id.setting_list);
        String[] languages = getResources().getStringArray(R.array.setting_language_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, languages));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        int index = LanguageSetting.getLanguageIndex(getApplicationContext());
        if (index >= 0 && index < languages.length) {
            listView.setItemChecked(index, true);
        }
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == LanguageSetting.getLanguageIndex(getApplicationContext())) {
            finish();
            return;
        }
        switch (position) {
            case 0:
                LanguageSetting.setEnglishLanguage(getApplicationContext());
                break;
            case 1:
                LanguageSetting.setHindiLanguage(getApplicationContext());
                break;
            case 2:
                LanguageSetting.setChineseLanguage(getApplicationContext());
                break;
            case 3:
                LanguageSetting.setIndonesianLanguage(getApplicationContext());
                break;
            case 4:
                LanguageSetting.setSpanishLanguage(getApplicationContext());
                break;
            default:
                return;
        }
        ARouter.getInstance().build("/app/home")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .navigation(this);
        finish();
    }
}
