/*
 * Shows a three-page welcome image pager with a row of dot indicators. onCreate loads the drawable
 * ids, then initViews binds the dots, the enter button and the pager. Each page change repaints
 * the dots, and the last page swaps the dot row for the enter button, which closes the activity.
 * SimpleBigPicsAdapter inflates one image page per id and keeps the pages it has built in a cache
 * keyed by position.
 */
package com.mellenia.oem.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellenia.oem.R;
import com.seldenix.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class WelcomeActivity extends BaseActivity {
    private LinearLayout dotPanel;

    private ArrayList<View> dotViews;

    private TextView enterButton = null;

    private SimpleBigPicsAdapter pagerAdapter = null;
    private List<Integer> imageResIds;

    public WelcomeActivity() {
        dotViews = new ArrayList<>();
        pagerAdapter = null;
        imageResIds = new ArrayList<>();
    }

    /**
     * Paints the dot at pageIndex as focused and every other dot as normal; an index outside the
     * dot list leaves all dots normal.
     */
    private void updateDots(int pageIndex) {
        for (int i = 0; i < dotViews.size(); i++) {
            final View v = dotViews.get(i);
            if (i == pageIndex) {
                v.setBackgroundResource(R.drawable.dot_focused);
            } else {
                v.setBackgroundResource(R.drawable.dot_normal);
            }
        }
    }

    /**
     * The order here is the page order, and the count must match the three dots bound in initViews
     * for the last-page check to line up.
     */
    private void loadImageIds() {
        imageResIds.add(R.drawable.welcome1);
        imageResIds.add(R.drawable.welcome2);
        imageResIds.add(R.drawable.welcome3);
    }

    /**
     * Must run after loadImageIds, since the pager adapter is built over imageResIds.
     */
    public void initViews() {
        dotViews.add(findViewById(R.id.dot_one));
        dotViews.add(findViewById(R.id.dot_two));
        dotViews.add(findViewById(R.id.dot_three));
        updateDots(0);

        dotPanel = (LinearLayout) findViewById(R.id.dot_pannel);

        enterButton = (TextView) findViewById(R.id.go_in_app);
        if (enterButton != null) {
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The button starts hidden and appears only once the last page is selected.
            enterButton.setVisibility(View.GONE);
        }

        pagerAdapter = new SimpleBigPicsAdapter(this.getLayoutInflater(), WelcomeActivity.this, imageResIds);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int captureIndex, float positionOffset,
                          int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int captureIndex) {
                updateDots(captureIndex);

                // With three dots, index 2 is the last page, so the button shows and the dots
                // hide; going back to page 0 or 1 reverses that.
                if (captureIndex != dotViews.size() - 1) {
                    enterButton.setVisibility(View.GONE);
                    dotPanel.setVisibility(View.VISIBLE);
                } else {
                    enterButton.setVisibility(View.VISIBLE);
                    dotPanel.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        loadImageIds();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public class SimpleBigPicsAdapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context mContext;
        private List<Integer> imageResIds;
        /**
         * Pages already built, keyed by position, so a revisited page can reuse its view instead
         * of being inflated again.
         */
        private Map<Integer, View> viewCache = new WeakHashMap<>();

        public SimpleBigPicsAdapter(LayoutInflater inflater, Context context, List imageResIds) {
            this.inflater = inflater;
            this.mContext = context;
            this.imageResIds = imageResIds;
        }

        @Override
        public int getCount() {
            if (imageResIds != null) {
                return imageResIds.size();
            }
            return 0;
        }

        public Object getItem(int position) {
            if (imageResIds == null) {
                return null;
            }
            return imageResIds.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is identified by its own view, since instantiateItem returns the view it
            // added.
            return (view == object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (imageResIds != null && imageResIds.size() > 0) {
                // A cached page may still be attached or may already have been removed by
                // destroyItem; it is added back only when it has no parent, so a view is never
                // added twice.
                View v = viewCache.get(position);

                if (v == null) {
                    // 创建视图
                    View layout = inflater.inflate(R.layout.item_welcome, container, false);

                    Integer networkImage = imageResIds.get(position);
                    bindImage(networkImage.intValue(), layout);

                    try {
                        if (layout.getParent() == null) {
                            container.addView(layout);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    viewCache.put(position, layout);
                    v = layout;
                } else {
                    try {
                        if (v.getParent() == null) {
                            container.addView(v);
                        }
                    } catch (Exception e) {
                    }
                }

                return v;
            } else {
                return container;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page view but leaves it in the cache, so instantiateItem can reattach
            // it later.
            container.removeView((View) object);
        }

        private void bindImage(int networkImage, View layout) {
            ImageView iv = (ImageView) layout.findViewById(R.id.image);
            iv.setImageResource(networkImage);
        }
    }

}
