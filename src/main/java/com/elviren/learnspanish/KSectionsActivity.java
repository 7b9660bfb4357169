/*
 * Lists the lessons of one table of the bundled lesson database and opens the one the user taps.
 * onCreate prepares the database, reads the titles column and the sections column of the table
 * named by getTableName, and hands both lists to an adapter that makes one button per title. A tap
 * starts LSentencesActivity with that row's sentence table name and its row position. A subclass
 * overrides only getTableName to list a different table, as the archive screen does.
 */
package com.elviren.learnspanish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

/** Lists the lessons of one table of the lesson database and opens the chosen one in LSentencesActivity. */
public class KSectionsActivity extends AppCompatActivity {

    /** Columns of a section table: the lesson's title and the name of its sentence table. */
    public static final String SQLITE_TITLES = "titles", SQLITE_SECTIONS = "sections";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(R.layout.k_sections_activity);

        ZipDataBaseHelper myDatabase = new ZipDataBaseHelper(getApplicationContext());
        try {
            // createDatabase runs before any read; an IOException is only printed, and the reads
            // below still run.
            myDatabase.createDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String table = getTableName();
        ListView listView = findViewById(R.id.sections_list);
        // The two columns are read as separate lists and paired by position, so sections needs at
        // least as many entries as titles, since getCount counts titles and getView reads sections
        // at the same index.
        listView.setAdapter(new SectionsAdapter(myDatabase.getData(table, SQLITE_TITLES), myDatabase.getData(table, SQLITE_SECTIONS)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /** The table to list: the "SECTION_NAME" extra. */
    protected String getTableName() {
        // requireNonNull throws if the activity was started without extras; extras lacking the key
        // give a null table name.
        return Objects.requireNonNull(getIntent().getExtras()).getString("SECTION_NAME");
    }

    public void sectionsBack(View view) {
        onBackPressed();
    }

    private class SectionsAdapter extends BaseAdapter {
        private final ArrayList<String> titles, sections;

        SectionsAdapter(ArrayList<String> titles, ArrayList<String> sections) {
            this.titles = titles;
            this.sections = sections;
        }

        /**
         * The number of rows equals the number of titles.
         */
        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public Object getItem(int i) {
            return titles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call, so the click listener set below belongs only
            // to position i.
            view = getLayoutInflater().inflate(R.layout.private_design_section, null);
            Button button = view.findViewById(R.id.design_section_button);
            button.setText(titles.get(i));
            button.setOnClickListener(v -> {
                Intent sentencesIntent = new Intent(getApplicationContext(), LSentencesActivity.class);
                // The sentence screen gets the table name for this row, e.g. "A1_A_02" for the
                // second A1 lesson.
                sentencesIntent.putExtra("TABLE_NAME", sections.get(i));
                // The row position goes along too, so the second row sends 1.
                sentencesIntent.putExtra("Extra Ads Num", i);
                startActivity(sentencesIntent);
            });
            return view;
        }
    }
}
