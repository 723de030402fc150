/*
 * Final screen after a download. It reloads the same catalogue entry by the "item_id" extra, fills
 * one native ad placeholder, and asks the Play in-app review API for a rating. onButtonClick turns
 * each of the entry's file urls back into the path DownloadActivity saved it to, wraps that path
 * in a FileProvider content uri, and starts one view intent per file so another app can open them.
 * The review info is requested in onCreate and the flow is launched 200 ms later, only if that
 * request has already succeeded. The home arrow and back_to_menu both open MainActivity.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.nativead.CASNativeLoader;
import com.velvovik.sdk.nativead.CASNativeView;
import com.velvovik.sdk.nativead.NativeAdContent;
import com.velvovik.sdk.nativead.NativeAdContentCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.zalrarex.dinomods.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinalActivity extends AppCompatActivity {
    public int map_id;
    /**
     * Set by getMap only on a matching id; onButtonClick returns early while it is null.
     */
    Map map;
    /**
     * Filled asynchronously by activateReviewInfo; it stays null if the request fails or has not
     * returned yet.
     */
    private ReviewInfo reviewInfo;
    private ReviewManager manager;
    private static final String TAG = "MEOW";
    CASNativeView nativeAdView;
    FrameLayout frameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.home_house_homepage_2_svgrepo_com__1_);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        map_id = getIntent().getExtras().getInt("item_id");

        getMap();
        setNativeAds();

        int value = new Random().nextInt( 10 );
        activateReviewInfo();
        // The 200 ms delay gives requestReviewFlow time to complete; if it has not,
        // startReviewFlow sees a null reviewInfo and shows nothing.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startReviewFlow();
            }
        }, 200);
    }

    /**
     * Same catalogue lookup as in DownloadActivity, except that the name and description always
     * come from the English fields.
     */
    public void getMap(){
        String json = Application.getInstance().loadJSONFromAsset();

        try {
            JSONObject obj = new JSONObject(json);

            JSONArray array = obj.getJSONArray("items");
            for (int i = 0; i < array.length(); i++) {
                JSONObject map_object = array.getJSONObject(i);

                int id = map_object.getInt("id");

                if(id == map_id){
                    String name = map_object.getString("name_en");
                    String desc = map_object.getString("description_en");
                    String views = map_object.getString("views");
                    String thumb = map_object.getString("image");
                    float rate = Float.parseFloat(map_object.getString("rating"));
                    String ver = map_object.getString("version");
                    String downl = map_object.getString("downloads");
                    String rating = map_object.getString("rating");
                    String type =map_object.getString("type");
                    ArrayList<String> map_urls = new ArrayList<>();
                    JSONArray urls = map_object.getJSONArray("url");
                    for(int m =0; m < urls.length(); m++){
                        map_urls.add(urls.getString(m));
                    }

                    map= new Map(id, name, desc, thumb, views, rate, ver, downl, rating, type, map_urls);

                    JSONArray imgs = map_object.getJSONArray("gallery");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the single placeholder from the shared ad cache and loads a replacement into the
     * cache; with an empty cache it loads an ad straight into the placeholder.
     */
    private void setNativeAds() {
        if (!Application.getInstance().isAdsEnabled) return;

        if (Application.getInstance().casNativeAds != null && !Application.getInstance().casNativeAds.isEmpty()) {
            nativeAdView = (CASNativeView) this.getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
            Application.getInstance().populateNativeAdView(Application.getInstance().casNativeAds.get(0), nativeAdView);
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);
            // Removing the used ad keeps the next screen from showing the same cached ad again.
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
    }

    /**
     * Returns an unstarted loader; its callback inflates the ad into this screen's placeholder
     * without adding it to the shared cache.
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
     * The result arrives later on the listener, so reviewInfo stays null until then; a failed
     * request only shows a short toast.
     */
    public void activateReviewInfo() {
        manager = ReviewManagerFactory.create(FinalActivity.this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            } else {
                Toast.makeText(FinalActivity.this, "Review failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only once review info is present; the listener shows its toast whenever the flow
     * completes.
     */
    public void startReviewFlow(){
        if (reviewInfo != null) {
            Task<Void> flow = manager.launchReviewFlow(FinalActivity.this, reviewInfo);
            flow.addOnCompleteListener(task -> Toast.makeText(FinalActivity.this,"Rating is complete", Toast.LENGTH_SHORT).show());
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setNativeAds();
    }

    /**
     * Builds one ACTION_VIEW intent per downloaded file and starts them all in one call; an
     * exception from that call shows an error dialog instead.
     */
    public void onButtonClick(View view){
        if(map == null ){
            return;
        }
        List<Intent> intents = new ArrayList<>(map.getUrl().size());
        for(String url : map.getUrl()) {
            // This path must match the one startDownload in DownloadActivity writes to, so the
            // naming in both places has to change together.
            String fileName = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) +
                    File.separator + url.substring(url.lastIndexOf('/') + 1);
            // The authority string must match a FileProvider declared in the app's manifest.
            Uri uri = FileProvider.getUriForFile(this,"com.zalrarex.horror.mods.provider",new File(fileName));
            String mime = "";
            // Any file name containing "mcpack" gets the mcpack type; every other file is sent as
            // mcworld.
            if(fileName.contains("mcpack")){
                mime = "application/mcpack";
            }
            else{
                mime = "application/mcworld";
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content uri without storage
            // permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intents.add(intent);
        }
        Intent[] arr = intents.toArray(new Intent[0]);
        try {
            startActivities(arr);
        } catch (Exception e) {
            Log.e(TAG, "ERRORKA: "+ e);
            AlertDialog.Builder builder = new AlertDialog.Builder(FinalActivity.this);
            builder.setTitle(R.string.error)
                    .setMessage(R.string.error_content)
                    .setCancelable(false)
                    .setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    /**
     * Starts MainActivity with no flags, placing a new instance on top of the current back stack.
     */
    public void back_to_menu(View view){
        Intent menuIntent = new Intent(FinalActivity.this, MainActivity.class);
        startActivity(menuIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

        /**
         * The home arrow opens MainActivity instead of finishing, unlike DownloadActivity's Up
         * handling.
         */
        public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    Intent menuIntent = new Intent(FinalActivity.this, MainActivity.class);
                    startActivity(menuIntent);
                    return true;
                default:
                    return super.onOptionsItemSelected(item);
            }
        }
}
