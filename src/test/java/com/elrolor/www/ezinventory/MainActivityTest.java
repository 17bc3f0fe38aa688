/*
 * Robolectric tests that drive MainActivity's lookup screen and check its list, result line,
 * dialogs, toasts, tones and saved files. Before each test, storage permission is granted. Most
 * tests then build lookup.db3 under the RegitData folder from the schema SQL with three items,
 * start the activity and type text followed by an Enter key-up. Helpers read adapter rows and the
 * result line and tap rows or dialog buttons. Tests that pause or restart the activity then check
 * that the showdata.lok and printdata.lok files in the same folder exist or are gone.
 */
package com.elrolor.www.ezinventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The folder where the database is built and where saved list files are checked, resolved
     * against Robolectric's external storage directory.
     */
    private final File dir = new File(Environment.getExternalStorageDirectory(), "RegitData");
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Runs before every test, so storageWarningOnlyWithoutPermission must deny the permission
     * again before its first start.
     */
    @Before
    public void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void start() {
        // setup() drives the activity through create, start and resume, so the field, list and
        // permission check are live afterwards; each call replaces controller and activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** lookup.db3 made from the shipped schema, as the shop would copy it to RegitData/. */
    private void makeDatabase() throws Exception {
        dir.mkdirs();
        // Creates the file directly inside RegitData, the location the activity is expected to
        // open.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dir, "lookup.db3"), null);
        db.execSQL(new String(Files.readAllBytes(Paths.get("src/main/sql/lookup.sql"))));
        // The eleven values per row follow this order: code, description, price, size, quantity,
        // department number, department name, SKU, cost, vendor, location, as the detail dialogs
        // below confirm, e.g. row 200 gives "Dept: (5) Grocery".
        String insert = "INSERT INTO Items VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // Inserted first but expected last when sorted, so the lookup order cannot come from
        // insertion order.
        db.execSQL(insert, new Object[] {"300", "Red widget", "5.49", "Small", "2", "12", "Hardware", "SKU300", "3.00", "Acme", "Aisle 3"});
        db.execSQL(insert, new Object[] {"100", "Blue Widget", "4.99", "Large", "7", "12", "Hardware", "SKU100", "2.50", "Acme", "Aisle 3"});
        // Size is empty here, and the details for this item show no size line, while Red widget
        // shows "Small".
        db.execSQL(insert, new Object[] {"200", "apple juice", "1.25", "", "30", "5", "Grocery", "SKU200", "0.60", "Farm", "Aisle 1"});
        db.close();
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

    private void enter(String text) {
        field().setText(text);
        // Only a key-up Enter is sent, so these tests rely on the activity acting on ACTION_UP.
        field().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private String row(int i) {
        return (String) list().getAdapter().getItem(i);
    }

    private AlertDialog tapRow(int i) {
        // Passes no view, with position and row id both set to i.
        list().performItemClick(null, i, i);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void tapDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Idling the main looper runs any work the click handler posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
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
        // Tests one bit of the display-options mask, so other flags may be set too.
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

        // Clearing the recorded dialog lets the null check below see only what the second start
        // produced.
        ShadowAlertDialog.reset();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void lookupListsSortedMatches() throws Exception {
        makeDatabase();
        start();
        // "i" occurs in all three descriptions, and the expected order apple, Blue, Red is
        // alphabetical ignoring case, not by code (200, 100, 300).
        enter("i");
        assertEquals(3, list().getCount());
        assertEquals("200\napple juice\n1.25", row(0));
        assertEquals("100\nBlue Widget\n4.99", row(1));
        assertEquals("300\nRed widget\n5.49", row(2));
        assertEquals("Items In List: 3", resultLine());
        assertEquals("", field().getText().toString());

        enter("nothing like it");
        assertEquals(0, list().getCount());
        assertEquals("Items In List: 0", resultLine());
    }

    @Test
    public void blankEntryBeepsAndLooksNothingUp() throws Exception {
        makeDatabase();
        start();
        enter("widget");
        // Whitespace-only input counts as blank: one tone is played and the two widget rows from
        // the previous lookup stay.
        enter("   ");
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(2, list().getCount());
        assertEquals("Items In List: 2", resultLine());
    }

    @Test
    public void switchChoosesTheSearchedColumn() throws Exception {
        makeDatabase();
        start();
        Switch mode = activity.findViewById(R.id.switch2);
        mode.setChecked(false);
        assertEquals("Lookup by Product Code", field().getHint().toString());
        // In product-code mode "20" matches only code 200, while "widget" matches no code at all.
        enter("20");
        assertEquals(1, list().getCount());
        assertEquals("200\napple juice\n1.25", row(0));
        enter("widget");
        assertEquals(0, list().getCount());

        mode.setChecked(true);
        assertEquals("Lookup by Description", field().getHint().toString());
        enter("widget");
        assertEquals(2, list().getCount());
    }

    @Test
    public void tappingRowShowsItemDetails() throws Exception {
        makeDatabase();
        start();
        enter("apple");
        AlertDialog details = tapRow(0);
        assertEquals("Item Lookup", shadowOf(details).getTitle().toString());
        assertEquals("200\napple juice\nPrice: 1.25\nCost: 0.60\nDept: (5) Grocery\n"
                + "Inventory Quantity: 30\nSKU: SKU200\nVendor: Farm\nLocation: Aisle 1",
                shadowOf(details).getMessage().toString());
    }

    @Test
    public void missingDatabaseIsReported() {
        // No database is built here, so the lookup must fail with two toasts and leave the list
        // empty.
        start();
        enter("widget");
        assertTrue(ShadowToast.showedToast("Cannot find Database"));
        assertTrue(ShadowToast.showedToast("lookup.db3 Database is Missing"));
        assertEquals(0, list().getCount());
    }

    @Test
    public void clearAsksThenEmptiesListAndSavedFiles() throws Exception {
        makeDatabase();
        start();
        enter("widget");
        // A pause is enough to write showdata.lok; the resume brings the activity back so its
        // buttons can be clicked.
        controller.pause().resume();
        File shown = new File(dir, "showdata.lok");
        assertTrue(shown.exists());

        activity.findViewById(R.id.button2).performClick();
        assertEquals("Clear List?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Declining leaves the list, the count and the saved file as they were.
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, list().getCount());
        assertEquals("Items In List: 2", resultLine());
        assertTrue(shown.exists());

        activity.findViewById(R.id.button2).performClick();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list().getCount());
        assertEquals("", resultLine());
        assertFalse(shown.exists());
        assertFalse(new File(dir, "printdata.lok").exists());

        ShadowAlertDialog.reset();
        // With text still in the field, the clear button empties only the field and shows no
        // confirmation dialog.
        field().setText("half typed");
        activity.findViewById(R.id.button2).performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("", field().getText().toString());
    }

    @Test
    public void listIsKeptAcrossRestart() throws Exception {
        makeDatabase();
        start();
        enter("widget");
        // Destroying the activity still leaves both saved files, which the next start reads.
        controller.pause().stop().destroy();
        assertTrue(new File(dir, "showdata.lok").exists());
        assertTrue(new File(dir, "printdata.lok").exists());

        start();
        assertEquals(2, list().getCount());
        // Blue Widget sorts first, so the restored row at index 1 is Red widget, and its details
        // include the size line "Small".
        assertEquals("300\nRed widget\n5.49", row(1));
        assertEquals("Items In List: 2", resultLine());
        assertEquals("300\nRed widget\nSmall\nPrice: 5.49\nCost: 3.00\nDept: (12) Hardware\n"
                + "Inventory Quantity: 2\nSKU: SKU300\nVendor: Acme\nLocation: Aisle 3",
                shadowOf(tapRow(1)).getMessage().toString());
    }
}
