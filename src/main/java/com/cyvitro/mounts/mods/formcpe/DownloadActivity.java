/*
 * Shows one item from the bundled JSON catalogue, chosen by the "item_id" extra, and downloads
 * each of its files into the app's external Downloads folder. onCreate loads the item through
 * getMap before it fills the title and thumbnail, so map must be set by then. onCreate also builds
 * the download manager and a popup dialog whose views the download callbacks update. onButtonClick
 * resets the file index and calls startDownload, which queues one request; each successful
 * download calls startDownload again until the list runs out, and then the popup shows a Next
 * button. onNextButtonClick shows an interstitial and then opens FinalActivity with the same id.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.nativead.CASNativeLoader;
import com.velvovik.sdk.nativead.CASNativeView;
import com.velvovik.sdk.nativead.NativeAdContent;
import com.velvovik.sdk.nativead.NativeAdContentCallback;
import com.coolerfall.download.DownloadCallback;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.coolerfall.download.Logger;
import com.coolerfall.download.OkHttpDownloader;
import com.coolerfall.download.Priority;
import com.google.android.gms.ads.AdView;
import com.zalrarex.dinomods.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends AppCompatActivity {
    public TextView name;
    public TextView description;
    private AdView mAdView;
    public TextView rating, views, version;
    public ProgressBar progressBar;
    public TextView popup_text;
    public Button popup_btn;
    public TextView popup_percent;
    public TextView popup_speed;
    /**
     * Read from the "item_id" extra; getMap matches it against each catalogue entry's "id", and it
     * is passed on to FinalActivity.
     */
    public int map_id;
    /**
     * Set by getMap only when an entry matches map_id; otherwise it stays null.
     */
    public Map map;
    private ProgressDialog pDialog;
    public DownloadManager downloadManager;
    private String api_token ="YOUR_API_TOKEN";
    public String url = "https://api.example/api/v3/items";
    /**
     * Built once in onCreate and reused for every download run; Callback and startDownload write
     * progress and state into its views.
     */
    public Dialog downloadPopUp;
    public String image_url;
    public ImageView image;
    /**
     * Becomes true once startDownload finds no file left to queue.
     */
    public Boolean downloaded= false;
    private static final String TAG = "MEOW";
    String lang;
    /**
     * Index into map.getUrl() of the next file to queue; onButtonClick resets it and startDownload
     * advances it after each queued request.
     */
    private int currentFile = 0;
    /**
     * Ad views for the main layout and the popup, replaced each time setNativeAds or a loader
     * callback fills a placeholder.
     */
    CASNativeView nativeAdView, nativeAdViewPopUp;
    FrameLayout frameLayout, frameLayoutPopUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        name = (TextView)findViewById(sg.bigo.ads.R.id.title);

        // The popup is built here, before setNativeAds runs, because setNativeAds looks up the
        // popup's ad placeholder.
        downloadPopUp =new Dialog(DownloadActivity.this);
        downloadPopUp.setContentView(R.layout.download_window);
        downloadPopUp.setCanceledOnTouchOutside(false);
        downloadPopUp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        downloadPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup_text = (TextView) downloadPopUp.findViewById(R.id.popup_text);
        popup_btn = (Button) downloadPopUp.findViewById(R.id.popup_btn);
        progressBar = (ProgressBar)downloadPopUp.findViewById(R.id.progressBar);
        popup_percent = (TextView)downloadPopUp.findViewById(R.id.percent);
        popup_speed = (TextView) downloadPopUp.findViewById(R.id.speed);

        // A missing "item_id" key reads as 0, so only a catalogue entry whose id is 0 would match.
        map_id = getIntent().getExtras().getInt("item_id");
        // For item 12 the address becomes the base path followed by "/12?token=" and the token.
        url = url+"/"+ map_id +"?token="+api_token;
        // lang picks Russian or English text both in getMap and in the title below, so it must be
        // set before getMap runs.
        lang = Locale.getDefault().getLanguage();

        // Must run after map_id and lang are set, because the lines that follow read map.
        getMap();

        // Example: a name "Dino" with version "1.2" gives the English title "Dino (for 1.2)".
        if(lang.equals("ru"))   name.setText(map.getName()+" (для "+map.getVersion()+")");
        else name.setText(map.getName()+" (for "+map.getVersion()+")");

        image = (ImageView)findViewById(R.id.image);
        image_url = map.getThumbnail();
        // The spinner drawable shows as a thumbnail while the remote image loads, and the real
        // image then cross-fades in.
        Glide
                .with(this)
                .load(image_url)
                .thumbnail(Glide.with(this).load(R.drawable.spinner))
                .fitCenter()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image);

        OkHttpClient client = new OkHttpClient.Builder().build();

        // Up to three downloads can run at once over OkHttp, and the manager's log messages go to
        // logcat; onDestroy releases the manager.
        downloadManager = new DownloadManager.Builder().context(this)
                .downloader(OkHttpDownloader.create(client))
                .threadPoolSize(3)
                .logger(new Logger() {
                    @Override
                    public void log(String message) {
                        Log.d("TAG", message);
                    }
                })
                .build();

        // The random value from 0 to 9 is only written to the log.
        int value = new Random().nextInt( 10 );

        Log.d(this.getClass().getName(), "value = " + value);
        setNativeAds();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refills both ad placements when the activity comes back into view, replacing the ad
        // views shown before.
        setNativeAds();
    }

    /**
     * Fills two placeholders, the main layout's and the popup's. For each one it takes the first
     * ad from the shared cache and starts loading a replacement into the cache; if the cache is
     * empty it loads an ad straight into that placeholder instead.
     */
    private void setNativeAds() {
        // Nothing is shown when ads are disabled app-wide.
        if (!Application.getInstance().isAdsEnabled) return;

        if (Application.getInstance().casNativeAds != null && !Application.getInstance().casNativeAds.isEmpty()) {
            nativeAdView = (CASNativeView) this.getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
            Application.getInstance().populateNativeAdView(Application.getInstance().casNativeAds.get(0), nativeAdView);
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
            // The ad is removed before the popup block runs, so the popup takes the next cached ad
            // rather than this one.
            Application.getInstance().casNativeAds.remove(0);

            // Preload a replacement ad for the shared cache
            CASNativeLoader casNativeLoader = new CASNativeLoader(this, "YOUR_CAS_ID",new NativeAdContentCallback() {
                @Override
                public void onNativeAdLoaded(NativeAdContent nativeAdContent, AdContent adContent) {
                    Application.getInstance().casNativeAds.add(nativeAdContent);
                }
            });
            casNativeLoader.setAdChoicesPlacement(1);
            casNativeLoader.load();
        } else {
            getCasNativeLoader().load();
        }


        // Checked again because the first block may have emptied the cache. For example, with one
        // cached ad the main layout takes it and the popup falls back to a direct load.
        if (Application.getInstance().casNativeAds != null && !Application.getInstance().casNativeAds.isEmpty()) {
            nativeAdViewPopUp = (CASNativeView) this.getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
            Application.getInstance().populateNativeAdView(Application.getInstance().casNativeAds.get(0), nativeAdViewPopUp);
            frameLayout = (FrameLayout) downloadPopUp.findViewById(R.id.fl_adplaceholder);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdViewPopUp);
            Application.getInstance().casNativeAds.remove(0);

            CASNativeLoader casNativeLoader = new CASNativeLoader(this, "YOUR_CAS_ID",new NativeAdContentCallback() {
                @Override
                public void onNativeAdLoaded(NativeAdContent nativeAdContent, AdContent adContent) {
                    Application.getInstance().casNativeAds.add(nativeAdContent);
                }
            });
            casNativeLoader.setAdChoicesPlacement(1);
            casNativeLoader.load();
        } else {
            getCasNativeLoaderPopup().load();
        }
    }

    /**
     * Returns a loader that has not been started; the caller must call load(). Its callback
     * inflates a fresh ad view into the popup's placeholder and does not add the ad to the shared
     * cache.
     */
    private CASNativeLoader getCasNativeLoaderPopup() {
        CASNativeLoader casNativeLoaderPopup = new CASNativeLoader(this, "YOUR_CAS_ID", new NativeAdContentCallback() {
            @Override
            public void onNativeAdLoaded(NativeAdContent nativeAdContent, AdContent adContent) {
                nativeAdViewPopUp = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
                Application.getInstance().populateNativeAdView(nativeAdContent, nativeAdViewPopUp);
                frameLayout = (FrameLayout) downloadPopUp.findViewById(R.id.fl_adplaceholder);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdViewPopUp);
            }
        });
        casNativeLoaderPopup.setAdChoicesPlacement(1);
        return casNativeLoaderPopup;
    }

    /**
     * Same as the popup loader, but the ad goes into the main layout's placeholder.
     */
    private CASNativeLoader getCasNativeLoader() {
        CASNativeLoader casNativeLoader = new CASNativeLoader(this, "YOUR_CAS_ID", new NativeAdContentCallback() {
            @Override
            public void onNativeAdLoaded(NativeAdContent nativeAdContent, AdContent adContent) {
                nativeAdView = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
                Application.getInstance().populateNativeAdView(nativeAdContent, nativeAdView);
                frameLayout = findViewById(R.id.fl_adplaceholder);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdView);
            }
        });
        casNativeLoader.setAdChoicesPlacement(1);
        return casNativeLoader;
    }

    /**
     * Puts the popup into its downloading state, with its button hidden and disabled until the
     * last file finishes, then starts with the first file.
     */
    public void onButtonClick(View view){
        downloadPopUp.show();
        popup_text.setText(R.string.downloading);
        popup_btn.setText(R.string.downloading);
        popup_btn.setVisibility(View.GONE);
        popup_btn.setEnabled(false);

        // The reset lets a later tap download the whole list again from the start.
        currentFile = 0;
        startDownload();
    }

    // Downloads the map files one after another; each success triggers the next file
    private void startDownload() {

        // Once currentFile reaches the list size, every file has been queued and has succeeded.
        // Example: with two urls, the first call queues index 0, the call after its success queues
        // index 1, and the third call lands in the outer else.
        if (currentFile < map.getUrl().size()) {

            if (map != null) {
                // The file name is the text after the last '/' in the url, so
                // ".../files/pack.mcpack" is saved as "pack.mcpack". FinalActivity rebuilds this
                // same path to open the file.
                String fileName = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        + File.separator + map.getUrl().get(currentFile).substring(
                        map.getUrl().get(currentFile).lastIndexOf('/') + 1);
                Log.e("CASee", fileName);

                // Each request is retried up to three times, three seconds apart, and reports
                // progress about once a second.
                DownloadRequest request = new DownloadRequest.Builder()
                        .url(map.getUrl().get(currentFile))
                        .downloadCallback(new Callback())
                        .retryTime(3)
                        .retryInterval(3, TimeUnit.SECONDS)
                        .progressInterval(1, TimeUnit.SECONDS)
                        .priority(Priority.HIGH)
                        .allowedNetworkTypes(1)
                        .destinationFilePath(fileName)
                        .build();

                downloadManager.add(request);

                // The index moves on as soon as the request is queued, not when it finishes; the
                // next startDownload call comes from Callback.onSuccess.
                currentFile += 1;

            } else {
                progressBar.setProgress(100);
                popup_percent.setText("100%");
                popup_speed.setText("0 kb/s");
                popup_text.setText(R.string.downloaded);
                downloadPopUp.findViewById(R.id.popup_btn).setEnabled(true);
                popup_btn.setText(R.string.next);
                downloadPopUp.findViewById(R.id.popup_btn).setVisibility(View.VISIBLE);
                Log.e("CASEeee", "here");
                downloaded = true;
            }
        } else {
            // Done state: the bar is full, the button is enabled and shown with the Next label,
            // and downloaded is set.
            progressBar.setProgress(100);
            popup_percent.setText("100%");
            popup_speed.setText("0 kb/s");
            popup_text.setText(R.string.downloaded);
            downloadPopUp.findViewById(R.id.popup_btn).setEnabled(true);
            popup_btn.setText(R.string.next);
            downloadPopUp.findViewById(R.id.popup_btn).setVisibility(View.VISIBLE);
            Log.e("CASEeee", "here2");
            downloaded = true;
        }
    }

    /**
     * One instance per request, so the timestamp and byte counters start fresh for every file.
     * Each progress report moves both on, so the speed covers the time since the last report.
     */
    private class Callback extends DownloadCallback {
        /**
         * Time in milliseconds of onStart or of the last progress report.
         */
        private long startTimestamp = 0;

        /**
         * bytesWritten at the last progress report; it starts at 0 for each file.
         */
        private long startSize = 0;

        @Override
        public void onStart(int downloadId, long totalBytes) {
            startTimestamp = System.currentTimeMillis();
        }

        /**
         * A retry leaves the counters and the popup as they are.
         */
        @Override
        public void onRetry(int downloadId) {
        }

        @Override
        public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
            // The float multiply keeps the fraction before the cast; for example, 512 of 2048
            // bytes gives 25.
            int progress = (int) (bytesWritten * 100.0F / totalBytes);
            // A report of exactly 100 percent is drawn as 0 on the bar; startDownload fills the
            // bar once no file is left.
            if(progress == 100) progress = 0;
            progressBar.setProgress(progress);
            // The +1 ms keeps the divisor above zero when progress arrives in the same millisecond
            // as onStart or the last report.
            int currentTime = (int) (System.currentTimeMillis() - startTimestamp + 1);
            // Bytes since the last report × 1000 / elapsed ms gives bytes per second, and / 1024
            // gives KB/s. Example: 204800 new bytes over 1000 ms (+1) gives 204800000 / 1001 =
            // 204595, and 204595 / 1024 = 199 kb/s.
            int speed = (int) ((bytesWritten - startSize) * 1000 / currentTime) / 1024;

            startSize = bytesWritten;
            startTimestamp = System.currentTimeMillis();
            popup_percent.setText(progress + "%");
            popup_speed.setText(speed + " kb/s");
        }

        @Override
        public void onSuccess(int downloadId, String filePath) {
            // This call chains to the next file, so the popup shows Next only after the final file
            // succeeds.
            startDownload();
        }

        @Override
        public void onFailure(int downloadId, int statusCode, String errMsg) {
            // On failure the chain stops: later files are not queued, and the popup keeps its
            // downloading state behind this error dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(DownloadActivity.this);
            builder.setTitle(R.string.error)
                    .setMessage(errMsg)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            // Skipped while the activity is finishing, so the dialog is not attached to a window
            // that is going away.
            if (!isFinishing()){
                alert.show();
            }
        }
    }

    /**
     * The popup is dismissed first; FinalActivity opens only from the interstitial's completion
     * callback and receives map_id, so it loads the same entry.
     */
    public void onNextButtonClick(View view){
        if(downloadPopUp.isShowing()) downloadPopUp.dismiss();

        Application.getInstance().showCASInterstitial(this, new Application.OnComplete() {
            @Override
            public void onComplete() {
                Intent finalIntent = new Intent(DownloadActivity.this, FinalActivity.class);
                finalIntent.putExtra("item_id", map_id);
                startActivity(finalIntent);
            }
        });
    }

    /**
     * Reads the bundled catalogue and scans "items" for the entry whose "id" equals map_id,
     * building a Map from it. The Russian locale reads "name" and "description"; other locales
     * read the "_en" fields. If several entries share the id, the last one wins; if none match,
     * map stays null. A JSONException, such as a missing key, ends the scan and is only printed.
     */
    public void getMap(){
        String json = Application.getInstance().loadJSONFromAsset();

        try {
            JSONObject obj = new JSONObject(json);

            JSONArray array = obj.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject map_object = array.getJSONObject(i);

                int id = map_object.getInt("id");

                if (id == map_id) {

                    String name = "";
                    String desc = "";

                    if(!lang.equals("ru")) {
                        name = map_object.getString("name_en");
                        desc = map_object.getString("description_en");
                    }
                    else{
                        name = map_object.getString("name");
                        desc = map_object.getString("description");
                    }

                    String views = map_object.getString("views");
                    String thumb = map_object.getString("image");
                    // The rating is stored twice: once parsed as a float and once as the raw
                    // string.
                    float rate = Float.parseFloat(map_object.getString("rating"));
                    String ver = map_object.getString("version");
                    String downl = map_object.getString("downloads");
                    String rating = map_object.getString("rating");
                    String type = map_object.getString("type");
                    ArrayList<String> map_urls = new ArrayList<>();
                    // The "url" array becomes the ordered file list that startDownload walks
                    // through one file at a time.
                    JSONArray urls = map_object.getJSONArray("url");
                    for (int m = 0; m < urls.length(); m++) {
                        map_urls.add(urls.getString(m));
                    }
                    map= new Map(id, name, desc, thumb, views, rate, ver, downl, rating, type, map_urls);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download manager built in onCreate.
        downloadManager.release();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
