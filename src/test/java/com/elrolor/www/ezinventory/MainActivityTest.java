package com.elrolor.www.ezinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final File dir = new File(Environment.getExternalStorageDirectory(), "RegitData");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private EditText field() {
        return activity.findViewById(R.id.editText_barCode);
    }

    private ListView list() {
        return activity.findViewById(R.id.listView);
    }

    private String resultLine() {
        return ((TextView) activity.findViewById(R.id.textView_result)).getText().toString();
    }

    @Test
    public void startShowsEmptyDescriptionLookup() {
        start();
        assertEquals("Lookup by Description", field().getHint().toString());
        assertTrue(field().hasFocus());
        assertEquals("", field().getText().toString());
        assertTrue(((Switch) activity.findViewById(R.id.switch2)).isChecked());
        assertEquals("", resultLine());
        assertEquals(0, list().getCount());
        ActionBar bar = activity.getSupportActionBar();
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_USE_LOGO) != 0);
        assertTrue(dir.isDirectory());
    }

    @Test
    public void storageWarningOnlyWithoutPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("User Permission Required", shadowOf(warning).getTitle().toString());
        assertTrue(warning.isShowing());

        ShadowAlertDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
