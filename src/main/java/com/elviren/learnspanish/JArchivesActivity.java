package com.elviren.learnspanish;

/** The archive: every lesson of the database (table All_Tables), listed like a section. */
public class JArchivesActivity extends KSectionsActivity {

    @Override
    protected String getTableName() {
        return WidgetSentenceConfigureActivity.SQLITE_ARCHIVES;
    }
}
