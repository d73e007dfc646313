/*
 * Runs the home screen: a switch that starts and stops MyService, a link to the app chooser, an
 * upgrade link and a three-page first-run guide. The NightModeHelper settings object is created
 * first because onCreate, initControls, initGuide and onClick all read or write its flags. On
 * start it launches MyService when the stored flag says enabled. For any package other than the
 * pro one, it also starts ServiceLove and adds a banner ad built from stored account data. The
 * guide buttons step a ViewPager and, after the last page, record that the guide was seen.
 */
package com.elveto.inoty.free;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.home.lib.service.ServiceLove;
import com.elveto.inoty.free.service.MyService;
import com.elveto.inoty.free.service.ServiceNight;

import unnamed.AccountInfo;
import unnamed.AccountStore;
import unnamed.BaseActivity;
import unnamed.ExitDialog;
import unnamed.GuidePagerAdapter;
import unnamed.NightModeHelper;

public class MainActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ImageView enableSwitch;
    private NightModeHelper settings;
    private LinearLayout guideLayout;
    private ViewPager guidePager;
    private TextView pageText;
    private TextView nextButton;
    private TextView prevButton;

    private void initGuide() {
        guideLayout = (LinearLayout) findViewById(R.id.ll_guide);
        // The guide views are looked up only while the guide is unseen, and the page-button
        // listeners are attached only in this branch. onClick therefore reaches tv_pre and tv_next
        // only when guidePager exists.
        if (!settings.isGuideShown()) {
            guideLayout.setVisibility(View.VISIBLE);
            guideLayout.setFocusable(true);
            guidePager = (ViewPager) findViewById(R.id.vp_guide);
            guidePager.setAdapter(new GuidePagerAdapter(this));
            guidePager.setOnPageChangeListener(this);
            pageText = (TextView) findViewById(R.id.tv_page);
            nextButton = (TextView) findViewById(R.id.tv_next);
            prevButton = (TextView) findViewById(R.id.tv_pre);
            nextButton.setOnClickListener(this);
            prevButton.setOnClickListener(this);
        }
    }

    private void initControls() {
        enableSwitch = (ImageView) findViewById(R.id.im_enable);
        if (settings.isServiceEnabled()) {
            enableSwitch.setImageResource(R.drawable.switch_on);
        } else {
            enableSwitch.setImageResource(R.drawable.switch_off);
        }
        enableSwitch.setOnClickListener(this);
        // The pro package hides the upgrade link. Every other package makes it open the store
        // page.
        if (getPackageName().equals("com.elveto.inoty.pro")) {
            findViewById(R.id.tv_pro).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_pro).setOnClickListener(this);
        }
        findViewById(R.id.ll_more_app).setOnClickListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The page label assumes three pages, so position 1 shows 2/3. The first page hides the
        // back button, and the last page turns NEXT into FINISH.
        pageText.setText(position + 1 + "/" + 3);
        if (position == 0) {
            prevButton.setVisibility(View.GONE);
            nextButton.setText("NEXT");
        } else if (position == 2) {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setText("FINISH");
        } else {
            prevButton.setVisibility(View.VISIBLE);
            nextButton.setText("NEXT");
        }
    }

    @Override
    public void onBackPressed() {
        ExitDialog exitDialog = new ExitDialog(this, new ExitDialog.Listener() {
            @Override
            public void onExitConfirmed() {
                MainActivity.this.finish();
            }
        });

        // The dialog object decides whether to skip confirmation. Otherwise the activity finishes
        // only through the confirmation callback.
        if (exitDialog.shouldExitDirectly()) finish();
        else exitDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_enable:
                // The night service is stopped or started together with MyService only when its
                // flag is on. The stored enabled flag is flipped last, so the next switch tap and
                // the next onCreate follow the new state.
                if (settings.isServiceEnabled()) {
                    stopService(new Intent(this, MyService.class));
                    if (settings.isNightModeOn()) stopService(new Intent(this, ServiceNight.class));
                    enableSwitch.setImageResource(R.drawable.switch_off);
                    settings.setServiceEnabled(false);
                } else {
                    startService(new Intent(this, MyService.class));
                    if (settings.isNightModeOn()) startService(new Intent(this, ServiceNight.class));
                    enableSwitch.setImageResource(R.drawable.switch_on);
                    settings.setServiceEnabled(true);
                }

                break;

            case R.id.ll_more_app:
                startActivity(new Intent(this, ActivityChooseApp.class));
                break;

            case R.id.tv_pro:
                Uri uri = Uri.parse("market://details?id=com.elveto.inoty.pro");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // The market URI needs a store app to handle it. Without one, startActivity throws
                // ActivityNotFoundException, which is printed, and the tap has no other effect.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_pre:
                guidePager.setCurrentItem(guidePager.getCurrentItem() - 1);
                break;

            case R.id.tv_next:
                // Index 2 is the last guide page, so NEXT there closes the guide and records it.
                // initGuide then skips the guide on later launches.
                if (guidePager.getCurrentItem() == 2) {
                    guideLayout.setVisibility(View.GONE);
                    settings.markGuideShown();
                } else {
                    guidePager.setCurrentItem(guidePager.getCurrentItem() + 1);
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new NightModeHelper(this);
        setContentView(R.layout.activity_main);

        if (!getPackageName().equals("com.elveto.inoty.pro")) {
            startService(new Intent(this, ServiceLove.class));
        }

        if (settings.isServiceEnabled()) {
            startService(new Intent(this, MyService.class));
        }

        if (!getPackageName().equals("com.elveto.inoty.pro")) {
            final AccountInfo accountInfo = new AccountStore(this).load();
            // The banner is built only when stored account data loads. A null result leaves the
            // screen without an ad.
            if (accountInfo != null) {
                final AdView adView = new AdView(this);
                adView.setAdSize(AdSize.BANNER);
                // The stored unit id uses "hu" in place of "/"
                adView.setAdUnitId(accountInfo.unitId.replace("hu", "/"));
                AdRequest adRequest = new AdRequest.Builder()
                        .build();
                adView.loadAd(adRequest);
                ((LinearLayout) findViewById(R.id.ll)).addView(adView);
            }

        }


        // Controls and guide are set up after setContentView and after settings exists, because
        // both look up views and read stored flags.
        initControls();
        initGuide();
    }
}
