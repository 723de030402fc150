/*
 * Detail screen for one catalog item chosen by id. onCreate reads the item_id extra, and getMap
 * scans the bundled JSON for the matching item, building map and the gallery slides and collecting
 * related apps into appList. After that the text views, the install button label and a native ad
 * are filled in. The ad is taken from the shared cache on Application or loaded fresh. Installing
 * runs from download_click (a popup with its own ad) through onPopupButtonClick to
 * DownloadActivity, sometimes after an interstitial. Rating and related-app taps send OkHttp GETs
 * whose responses are never read. getMap must run before the label and popup code in onCreate,
 * because that code reads map.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvovik.sdk.AdContent;
import com.velvovik.sdk.nativead.CASNativeLoader;
import com.velvovik.sdk.nativead.CASNativeView;
import com.velvovik.sdk.nativead.NativeAdContent;
import com.velvovik.sdk.nativead.NativeAdContentCallback;
import com.coolerfall.download.DownloadManager;
import com.developer.kalert.KAlertDialog;
import com.kobakei.ratethisapp.RateThisApp;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.zalrarex.dinomods.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity implements AppsAdapter.OnCardClickListener {

    private static final String TAG = "MEOW";

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private String api_token = "YOUR_API_TOKEN";
    /**
     * The token is joined in once, at field initialization, so a later change to api_token does
     * not reach this string.
     */
    private String related_apps_url = "https://api.example/api/v3/items?token="+api_token+"&only_apps=1";
    public String url = "https://api.example/api/v3/items";
    /**
     * Id of the shown item, taken from the item_id extra. getMap compares it with each item's id,
     * and it is passed on to DownloadActivity and appended to the click and rate URLs.
     */
    public int map_id;
    /**
     * Assigned only in getMap, and only when an item's id equals map_id; otherwise it stays null.
     */
    public Map map;
    TextView mapName;
    private Button button,rate_btn,rate_popup_btn;
    private Dialog infoPopUp,ratePopUp;
    private RatingBar ratingBar;
    private LinearLayout recommend_layout;
    FrameLayout frameLayout,frameLayoutPopUp;

    ImageView closeButton;
    public ImageView thumbnail;
    private SliderItem app;
    public TextView name;
    public TextView description;
    public TextView views;
    public TextView downloads;
    public TextView rating;
    public TextView version;
    String lang;

    private ProgressDialog pDialog;

    private DownloadManager downloadManager;
    /**
     * Related apps parsed by getMap. onCardClick indexes this list with the adapter position,
     * which lines up because the adapter gets a copy of it made right after getMap fills it.
     */
    private List<SliderItem> appList = new ArrayList<>();
    private List<SliderItem> sliderItemList = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Built over sliderItemList at field initialization. getMap adds slides to that list, calls
     * notifyDataSetChanged, and only at its end attaches this adapter to sliderView.
     */
    private GalleryAdapter GalleryAdapter = new GalleryAdapter(this, sliderItemList);
    SliderView sliderView;

    CASNativeView nativeAdView,nativeAdViewPopUp;

    /**
     * onCardClick appends the item id, the token and the related app id to this base.
     */
    public String click_url = "https://api.example/api/v3/items/related-click/";
    /**
     * onRatePopupButtonClick appends the item id and the rating, with no token.
     */
    public String rate_url = "https://api.example/api/v3/items/rate/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Setting up back button in action bar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Finding I.Ds from front end
        name = findViewById(R.id.title);
        description = findViewById(R.id.description);
        views = findViewById(R.id.views);
        downloads = findViewById(R.id.downloads);
        rating = findViewById(R.id.rating);
        version = findViewById(R.id.version);
        thumbnail = findViewById(R.id.thumbnail);
        button = findViewById(R.id.button);

        recommend_layout = findViewById(R.id.recommend_layout);

        // Create and customize PopUp
        closeButton = findViewById(R.id.popup_close);
        // Install confirmation dialog opened by download_click. It holds the map_name text and its
        // own ad placeholder, separate from the page's.
        infoPopUp = new Dialog(this);
        infoPopUp.setContentView(R.layout.popup_window);
        infoPopUp.setCanceledOnTouchOutside(true);
        // The transparent window background removes the dialog's default frame, and MATCH_PARENT
        // width lets the popup span the screen.
        infoPopUp.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        infoPopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Only the background is set here; onRateButtonClick sets the width each time the dialog
        // is shown.
        ratePopUp = new Dialog(this);
        ratePopUp.setContentView(R.layout.rate_popup_window);
        ratePopUp.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        rate_btn = findViewById(R.id.rate_btn);
        rate_popup_btn = ratePopUp.findViewById(R.id.rate_popup_btn);

        ratingBar = ratePopUp.findViewById(R.id.ratingBar);
        // Changes are not acted on as they happen; onRatePopupButtonClick reads getRating when the
        // user confirms.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

            }
        });

        // Item chosen in the previous screen
        map_id = getIntent().getExtras().getInt("item_id");
        // Only the language code is used later: "ru" selects the name and description fields, and
        // any other language selects the _en fields.
        lang = Locale.getDefault().getLanguage();

        RateThisApp.Config config = new RateThisApp.Config(1,1);
        config.setTitle(R.string.rate_title);
        config.setMessage(R.string.rate_message);
        config.setYesButtonText(R.string.rate_rate);
        config.setNoButtonText(R.string.rate_thanks);
        config.setCancelButtonText(R.string.rate_cancel);
        RateThisApp.init(config);
        // Records this launch toward the library's criteria; the dialog itself is only offered by
        // showRateDialogIfNeeded below.
        RateThisApp.onCreate(this);

        Random rn = new Random();
        int value = rn.nextInt(10);

        // nextInt(10) yields 0 to 9, so only a draw of 9 passes, and about one visit in ten even
        // asks the library whether the dialog is due.
        if (value>8) {
            RateThisApp.showRateDialogIfNeeded(this);
        }


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // The related apps scroll horizontally in a single row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        sliderView = findViewById(R.id.imageSlider);

        sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation
        sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
        sliderView.setAutoCycleDirection(2);
        sliderView.setIndicatorSelectedColor(Color.WHITE);
        sliderView.setIndicatorUnselectedColor(Color.GRAY);
        sliderView.setScrollTimeInSec(3); //set scroll delay in seconds :
        sliderView.setAutoCycle(true);
        sliderView.startAutoCycle();

        // Getting Data
        getMap();

        // This has to follow getMap: the adapter receives a copy of appList taken at this moment,
        // so it holds only the apps parsed above.
        AppsAdapter appsAdapter = new AppsAdapter(this, new ArrayList<App>(appList));
        appsAdapter.setOnCardClickListener(this);
        recyclerView.setAdapter(appsAdapter);

        mapName = infoPopUp.findViewById(R.id.map_name);
        // map has to be non-null here, which requires getMap to have found map_id in the asset.
        mapName.setText(getText(R.string.chosen) + " " + map.getName() + ". " + getText(R.string.want_to_install));

        // Types other than map, mod and skin leave the button with its layout text. In each branch
        // the two leading spaces give the ImageSpan a character to cover: span 0..1 turns the
        // first space into the plus icon, and the second space keeps a gap before the label.
        if (map.getType().equals("map")) {
            Spannable text_button = new SpannableString("  " + getString(R.string.install_map));
            text_button.setSpan(new ImageSpan(this, R.drawable.plus, ImageSpan.ALIGN_CENTER),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(text_button);

        } else if (map.getType().equals("mod")) {
            Spannable text_button = new SpannableString("  " + getString(R.string.install_addon));
            text_button.setSpan(new ImageSpan(this, R.drawable.plus, ImageSpan.ALIGN_CENTER),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(text_button);

        } else if (map.getType().equals("skin")) {
            Spannable text_button = new SpannableString("  " + getString(R.string.install_skinpack));
            text_button.setSpan(new ImageSpan(this, R.drawable.plus, ImageSpan.ALIGN_CENTER),0,1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            button.setText(text_button);
        }

        setNativeAds();

    }

    /**
     * Fills the page's ad placeholder. With a cached ad, it shows the first one, removes it, and
     * starts a loader whose callback appends a new ad to the shared cache for later use. With a
     * null or empty cache, it loads one ad straight into the placeholder and adds nothing to the
     * cache. onCreate and onRestart both call it, so each return to the screen uses up another
     * cached ad.
     */
    private void setNativeAds() {
        if (!Application.getInstance().isAdsEnabled) return;

        if (Application.getInstance().casNativeAds != null && !Application.getInstance().casNativeAds.isEmpty()) {

            // Inflated with no parent and added after removeAllViews, so the placeholder holds
            // exactly one ad view.
            nativeAdView = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
            Application.getInstance().populateNativeAdView(Application.getInstance().casNativeAds.get(0), nativeAdView);
            frameLayout = findViewById(R.id.fl_adplaceholder);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdView);

            // The cache drops one entry per display, and the loader below adds one back once its
            // ad arrives.
            Application.getInstance().casNativeAds.remove(0);

            // Refill the cache with a new ad
            CASNativeLoader casNativeLoader = new CASNativeLoader(this,"YOUR_CAS_ID", new NativeAdContentCallback() {
                @Override
                public void onNativeAdLoaded(@Nullable NativeAdContent content, @Nullable AdContent adContent) {
                    // Appending at the end leaves the oldest cached ad at index 0 for the next
                    // get(0).
                    Application.getInstance().casNativeAds.add(content);
                }
            });

            casNativeLoader.setAdChoicesPlacement(1);
            casNativeLoader.load();
        }
        else {
            // Empty-cache path: the fetched ad goes into the placeholder by getCasNativeLoader's
            // callback and is not cached.
            getCasNativeLoader().load();
        }
    }

    /**
     * Builds the loader without starting it; the caller must call load(). Its callback inflates a
     * new ad view and replaces whatever the page placeholder holds.
     */
    private CASNativeLoader getCasNativeLoader() {
        CASNativeLoader casNativeLoader = new CASNativeLoader(this,"YOUR_CAS_ID", new NativeAdContentCallback() {
            @Override
            public void onNativeAdLoaded(@Nullable NativeAdContent content, @Nullable AdContent adContent) {
                nativeAdView = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
                // custom populateNativeAdView
                Application.getInstance().populateNativeAdView(content, nativeAdView);
                // include nativeAdView into your Layout
                frameLayout = findViewById(R.id.fl_adplaceholder);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdView);
            }
        });

        casNativeLoader.setAdChoicesPlacement(1);
        return casNativeLoader;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the activity comes back after being stopped, such as returning from the store
        // or DownloadActivity, so a new ad replaces the old one.
        setNativeAds();
    }

    @Override
    public void onCardClick(View view, int position) {
        // The position indexes appList directly because the adapter's list was copied from it in
        // the same order.
        app = appList.get(position);

        // The click is recorded fire-and-forget. enqueue returns immediately, the response is
        // closed unread, a failure is only logged, and the store opens whatever the outcome.
        OkHttpClient client = new OkHttpClient();
        // For example, map_id 12 and related app id 5 give click_url + "12?token=" + api_token +
        // "&related_app_id=5".
        String albm_url = click_url + map_id + "?token=" + api_token + "&related_app_id=" + app.getId();
        Request request = new Request.Builder()
                .url(albm_url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://details?id="+app.getUrl()));
        startActivity(i);
    }

    // Clicking back button in action bar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens the install popup before the ad check, so the popup appears even with ads disabled.
     * The ad handling follows setNativeAds, but targets the placeholder inside infoPopUp and
     * stores the view in nativeAdViewPopUp.
     */
    public void download_click(View view) {

        infoPopUp.show();
        if (!Application.getInstance().isAdsEnabled) return;

        if (Application.getInstance().casNativeAds != null && !Application.getInstance().casNativeAds.isEmpty()) {
            // Register the view that we use to display the ad content
            nativeAdViewPopUp = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
            // custom populateNativeAdView
            Application.getInstance().populateNativeAdView(Application.getInstance().casNativeAds.get(0), nativeAdViewPopUp);
            // include nativeAdView into your Layout
            frameLayout = infoPopUp.findViewById(R.id.fl_adplaceholder);
            frameLayout.removeAllViews();
            frameLayout.addView(nativeAdViewPopUp);
            // Visibility is set explicitly only on this cached-ad path.
            nativeAdViewPopUp.setVisibility(View.VISIBLE);

            Application.getInstance().casNativeAds.remove(0);

            // Refill the cache with a new ad
            CASNativeLoader casNativeLoader = new CASNativeLoader(this,"YOUR_CAS_ID", new NativeAdContentCallback() {
                @Override
                public void onNativeAdLoaded(@Nullable NativeAdContent content, @Nullable AdContent adContent) {
                    Application.getInstance().casNativeAds.add(content);
                }
            });

            casNativeLoader.setAdChoicesPlacement(1);
            casNativeLoader.load();
        }
        else {
            getPopupNativeLoader().load();
        }
    }

    /**
     * Same shape as getCasNativeLoader, except the callback looks up the placeholder inside
     * infoPopUp, not on the page.
     */
    private CASNativeLoader getPopupNativeLoader() {
        CASNativeLoader casNativeLoader = new CASNativeLoader(this,"YOUR_CAS_ID", new NativeAdContentCallback() {
            @Override
            public void onNativeAdLoaded(@Nullable NativeAdContent content, @Nullable AdContent adContent) {
                nativeAdViewPopUp = (CASNativeView) getLayoutInflater().inflate(R.layout.ad_unified_bold, null);
                // custom populateNativeAdView
                Application.getInstance().populateNativeAdView(content, nativeAdViewPopUp);
                // include nativeAdView into your Layout
                frameLayout = infoPopUp.findViewById(R.id.fl_adplaceholder);
                frameLayout.removeAllViews();
                frameLayout.addView(nativeAdViewPopUp);
            }
        });

        casNativeLoader.setAdChoicesPlacement(1);
        return casNativeLoader;
    }

    /**
     * The isShowing check means dismiss only runs on a popup that is still open, so the method
     * also works when called with the popup closed.
     */
    public void onPopupButtonClick(View v)
    {
        if (infoPopUp.isShowing()) {
            infoPopUp.dismiss();
        }

        // nextInt(10) returns 0 to 9. Values 1 to 9, nine draws in ten, show an interstitial and
        // DownloadActivity opens from its completion callback. A draw of 0 opens it at once.
        Random rn = new Random();
        int value = rn.nextInt(10);

        Log.d(this.getClass().getName(), "value = " + value);
        if (value > 0) {
            // Both branches pass the same item_id extra, so DownloadActivity receives the item
            // this screen shows.
            Application.getInstance().showCASInterstitial(DetailActivity.this, new Application.OnComplete() {
                @Override
                public void onComplete() {
                    Intent intent = new Intent(DetailActivity.this, DownloadActivity.class);
                    intent.putExtra("item_id", map_id);
                    startActivity(intent);
                }
            });
        } else {
            startActivity(new Intent(DetailActivity.this, DownloadActivity.class).putExtra("item_id", map_id));
        }
    }

    /**
     * Asks before closing the install popup. Cancel closes only the alert; confirm closes the
     * alert and then infoPopUp if it is still open.
     */
    public void onCloseClick(View v)
    {


        new KAlertDialog(this, KAlertDialog.WARNING_TYPE)
                .setTitleText(getString(R.string.cancel_dialog_title))
                .setContentText(getString(R.string.cancel_dialog_text))
                .setCancelText(getString(R.string.cancel_dialog_no))
                .setConfirmText(getString(R.string.cancel_dialog_yes))
                .confirmButtonColor(R.drawable.dialog_button, this)
                .cancelButtonColor(R.drawable.dialog_button, this)
                .setTitleTextSize(20)
                .setContentTextSize(18)
                .showCancelButton(true)
                .setCancelClickListener(
                sweetAlertDialog -> sweetAlertDialog.cancel())
                .setConfirmClickListener( sweetAlertDialog -> {
                    sweetAlertDialog.cancel();
                    if (infoPopUp.isShowing()) {
                        infoPopUp.dismiss();
                    }
                }
                ).show();
    }


    public  void onRateButtonClick(View v) {
        ratePopUp.show();

        // The width is set after show(), and again on every call.
        ratePopUp.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The button and toast are updated without waiting for the server, so the vote shows as
     * counted even when the request fails.
     */
    public void onRatePopupButtonClick(View v)
    {

        OkHttpClient client = new OkHttpClient();
        // getRating returns a float, so four stars on item 12 become rate_url + "12?rating=4.0".
        String albm_url = rate_url + map_id + "?rating=" + ratingBar.getRating();
        Request request = new Request.Builder()
                .url(albm_url)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });


        if (ratePopUp.isShowing()) {
            ratePopUp.dismiss();
        }

        rate_btn.setText(getBaseContext().getString(R.string.vote_counted));
        // Disabling the button blocks a second vote from this instance of the screen.
        rate_btn.setEnabled(false);

        Toast.makeText(this, getBaseContext().getString(R.string.vote_thanks), Toast.LENGTH_LONG).show();

    }

    /**
     * Reads the whole catalog from the JSON returned by Application.loadJSONFromAsset on the
     * calling thread, parsing it in full before any view is filled. It fills map, sliderItemList
     * and appList, then sets the text views and attaches the gallery adapter.
     */
    public void getMap()
    {
        String json_string;

        json_string = Application.getInstance().loadJSONFromAsset();

        try {
            JSONObject obj = new JSONObject(json_string);
            JSONArray map_array = obj.getJSONArray("items");

            // The loop keeps going after a match. If two items share the id, the later one
            // overwrites map, and both add their gallery slides.
            for (int i = 0; i < map_array.length(); i++){
                JSONObject obj_map = map_array.getJSONObject(i);

                int id = obj_map.getInt("id");

                if (id == map_id) {

                    String name;
                    String desc;
                    if (!lang.equals("ru")) {
                        name = obj_map.getString("name_en");
                        desc = obj_map.getString("description_en");
                    } else {
                        name = obj_map.getString("name");
                        desc = obj_map.getString("description");
                    }

                    String type = obj_map.getString("type");
                    String image = obj_map.getString("image");
                    String views = obj_map.getString("views");
                    String down = obj_map.getString("downloads");
                    String rate = obj_map.getString("rating");
                    // The rating is read twice, once kept as text and once parsed to a float. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch below does not handle.
                    float rate_float = Float.parseFloat(obj_map.getString("rating"));
                    String ver = obj_map.getString("version");

                    ArrayList<String> url = new ArrayList<String>();

                    JSONArray url_array = obj_map.getJSONArray("url");
                    for (int j = 0; j < url_array.length();j++) {
                        url.add(url_array.getString(j));
                    }

                    map = new Map(id,  name,  desc,  image,  views,
                            rate_float,  ver,  down,  rate,  type, url);

                    JSONArray gallery_array = obj_map.getJSONArray("gallery");
                    for (int j = 0; j < gallery_array.length();j++) {
                        SliderItem item = new SliderItem();
                        item.setImageUrl(gallery_array.getString(j));
                        sliderItemList.add(item);
                    }

                    // Fall back to the main image when there is no gallery
                    if (gallery_array.length() == 0) {
                        SliderItem item = new SliderItem();
                        item.setImageUrl(image);
                        sliderItemList.add(item);
                    }
                    // sliderView does not show this adapter until setSliderAdapter runs at the end
                    // of this method.
                    GalleryAdapter.notifyDataSetChanged();
                }

            }


            // Read only after the item loop. Because a single try covers both loops, a
            // JSONException above, such as a missing key in the matched item, skips the related
            // apps entirely.
            JSONArray apps_array = obj.getJSONArray("related_apps");

            for (int i = 0; i < apps_array.length(); i++){
                JSONObject obj_app = apps_array.getJSONObject(i);

                String name;
                if (!lang.equals("ru")) {
                    name = obj_app.getString("name_en");
                } else {
                    name = obj_app.getString("name");
                }

                String image = obj_app.getString("image");
                String url = obj_app.getString("url");
                // Kept as a string, because onCardClick only appends it to the click URL.
                String app_id = obj_app.getString("id");

                SliderItem item = new SliderItem();
                item.setDescription(name);
                item.setImageUrl(image);
                item.setUrl(url);
                item.setId(app_id);
                appList.add(item);
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Filling in the views
        name.setText(map.getName());
        views.setText(map.getViews());
        downloads.setText(map.getDownloads());
        // Exactly 0 shows the no_rating text; any other value is shown as a float, for example 4.5
        // as "4.5".
        if (map.getRating() == 0) {
            rating.setText(getString(R.string.no_rating));
        } else {
            rating.setText(String.valueOf(map.getRating()));
        }
        // org.json getString returns JSON null as the text "null", so that text and blank versions
        // both show no_version.
        if ( (map.getVersion().equals("null")) || (map.getVersion().trim().length() == 0))  {
            version.setText(getString(R.string.no_version));
        } else {
            version.setText(map.getVersion());
        }

        // The two-argument fromHtml with FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH exists from API
        // 24 (N); older devices use the one-argument form. LinkMovementMethod makes the
        // description's links tappable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            description.setText(Html.fromHtml(map.getDescription(), Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        } else {

            description.setText(Html.fromHtml(map.getDescription()));
            description.setMovementMethod(LinkMovementMethod.getInstance());
        }

        sliderView.setSliderAdapter(GalleryAdapter);
    }



    @Override
    protected void onStop() {
        super.onStop();
    }
}
