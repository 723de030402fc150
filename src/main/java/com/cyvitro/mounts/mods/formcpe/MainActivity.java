/*
 * Builds the list screen from the bundled JSON. Names and ids are collected side by side in two
 * lists, so a row's position indexes both, and the tap handler uses that position to look up the
 * id it passes on.
 */
package com.cyvitro.mounts.mods.formcpe;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalrarex.dinomods.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list screen: every item of the bundled catalogue; a tap opens DetailActivity with its id.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // A Russian device language reads each item's "name" field; every other language reads
        // "name_en".
        String nameKey = Locale.getDefault().getLanguage().equals("ru") ? "name" : "name_en";
        List<String> names = new ArrayList<>();
        List<Integer> ids = new ArrayList<>();
        try {
            // A malformed entry ends parsing at that item but keeps the rows already read. The id
            // is added before the name, so earlier positions still line up.
            JSONArray items = new JSONObject(Application.getInstance().loadJSONFromAsset()).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                ids.add(items.getJSONObject(i).getInt("id"));
                names.add(items.getJSONObject(i).getString(nameKey));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ListView list = findViewById(R.id.main_content);
        // Each row inflates item_card and shows its name in the title view; the ids list isn't
        // part of the adapter.
        list.setAdapter(new ArrayAdapter<>(this, R.layout.item_card, R.id.title, names));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, DetailActivity.class);
            // The cast unboxes the Integer, so the extra is stored as an int.
            intent.putExtra("item_id", (int) ids.get(position));
            startActivity(intent);
        });
    }
}
