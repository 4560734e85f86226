package com.module.news.search.main.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.module.base.application.BaseActivity;
import com.module.news.R;
import com.module.news.search.main.fragment.SearchResultFragment;
import com.module.news.search.main.fragment.SearchSourceFragment;

import java.util.ArrayList;

/**
 * Search screen: a search box over two pages, news results and media sources. Extras:
 * default_search_type (1 video words, otherwise all), words (hot words shown as the hint; an
 * empty search takes the first), data with "val" (a keyword searched at once).
 */
@Route(path = "/news/search")
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private ViewPager pager;
    private TextView newsTab;
    private TextView sourceTab;
    private final SearchResultFragment[] pages = new SearchResultFragment[2];
    private ArrayList<String> hintWords;
    private String keyword;

    public static void startWithWords(Activity activity, int searchType, ArrayList<String> words) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra("default_search_type", searchType);
        intent.putStringArrayListExtra("words", words);
        activity.startActivity(intent);
    }

    public static void startWithData(Activity activity, int searchType, Bundle data) {
        activity.startActivity(buildIntent(activity, searchType, data));
    }

    /**
     * from tells where the search was opened (1: a hot-word card of the feed).
     */
    public static void startWithDataAndScenario(Activity activity, int searchType, Bundle data, int from) {
        Intent intent = buildIntent(activity, searchType, data);
        intent.putExtra("extra_from", from);
        activity.startActivity(intent);
    }

    private static Intent buildIntent(Context context, int searchType, Bundle data) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("default_search_type", searchType);
        intent.putExtra("data", data);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_search_activity);
        Intent intent = getIntent();
        int searchType = intent.getIntExtra("default_search_type", 0);
        hintWords = intent.getStringArrayListExtra("words");
        Bundle data = intent.getBundleExtra("data");
        String initialWord = data != null ? data.getString("val") : null;

        searchEdit = (EditText) findViewById(R.id.search_edit);
        pager = (ViewPager) findViewById(R.id.search_pager);
        newsTab = (TextView) findViewById(R.id.search_tab_news);
        sourceTab = (TextView) findViewById(R.id.search_tab_source);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        newsTab.setOnClickListener(this);
        sourceTab.setOnClickListener(this);
        if (hintWords != null && !hintWords.isEmpty()) {
            searchEdit.setHint(TextUtils.join(" | ", hintWords));
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submit();
                    return true;
                }
                return false;
            }
        });

        Fragment news = getSupportFragmentManager().findFragmentByTag(pageTag(0));
        Fragment sources = getSupportFragmentManager().findFragmentByTag(pageTag(1));
        pages[0] = news instanceof SearchResultFragment ? (SearchResultFragment) news : SearchResultFragment.newInstance(searchType);
        pages[1] = sources instanceof SearchSourceFragment ? (SearchSourceFragment) sources : SearchSourceFragment.newInstance();
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                pages[position].refreshIfEmpty();
            }
        });
        selectTab(0);

        if (!TextUtils.isEmpty(initialWord)) {
            searchEdit.setText(initialWord);
            searchEdit.setSelection(initialWord.length());
            // The pages add their views on the next frame; the search starts once they exist.
            pager.post(new Runnable() {
                @Override
                public void run() {
                    submit();
                }
            });
        }
    }

    private static String pageTag(int position) {
        return "android:switcher:" + R.id.search_pager + ":" + position;
    }

    private void selectTab(int position) {
        newsTab.setSelected(position == 0);
        sourceTab.setSelected(position == 1);
    }

    /**
     * Searches the typed word, or the first hint word when the box is empty. Every page is reset
     * to the new word; the shown page loads at once, the other when it is selected.
     */
    private void submit() {
        String word = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(word) && hintWords != null && !hintWords.isEmpty()) {
            word = hintWords.get(0);
            searchEdit.setText(word);
            searchEdit.setSelection(word.length());
        }
        if (TextUtils.isEmpty(word)) {
            return;
        }
        keyword = word;
        hideKeyboard();
        for (SearchResultFragment page : pages) {
            page.search(keyword);
        }
        pages[pager.getCurrentItem()].changeKeyword(keyword);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.search_back) {
            finish();
        } else if (id == R.id.search_btn) {
            submit();
        } else if (id == R.id.search_tab_news) {
            pager.setCurrentItem(0);
        } else if (id == R.id.search_tab_source) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        for (SearchResultFragment page : pages) {
            page.refreshTheme();
        }
    }
}
