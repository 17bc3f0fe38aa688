/*
 * Looks up inventory items in a SQLite file on external storage, lists the matches and keeps that
 * list across restarts. Text entered in the lookup field and ended with Enter goes to getDB. getDB
 * clears the current results and the saved files, then queries the Items table by description or
 * by product code, depending on the switch. It fills two parallel lists: listItems holds a short
 * row for the ListView, and printArray holds the full detail text shown when a row is tapped.
 * onPause writes both lists to .lok files through writeToFile, and onCreate reads them back
 * through readAllArrays, so the two lists must stay the same length and order.
 */
package com.elrolor.www.ezinventory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {
    final Context context = this;
    /**
     * Chosen by switch2: true makes getDB match on column arg2, false on column arg1.
     */
    public boolean byDescription = true;
    public double transTaxable = .0001;
    public int tellsomething=0;
    ArrayList<Double> qtyArray=new ArrayList<Double>();
    ArrayList<Double> priceArray=new ArrayList<Double>();
    ArrayList<Boolean> taxArray=new ArrayList<Boolean>();
    ArrayList<String> transferArray=new ArrayList<String>();
    /**
     * Entry i holds the detail text for row i of listItems, because getDB adds to both lists in
     * the same loop pass and they are saved and restored in order.
     */
    ArrayList<String> printArray=new ArrayList<String>();
    public double transTotal=0;
    public Switch switch2;
    public String invFile;
    public static int rprFilesKept=0;
    public static String selectedItem,scannedText,neverscan2;
    public static double taxRate=0;
    public static int seqInt;
    public static String seqString;
    public int place=0;
    public EditText result;
    public static String lookupHint="Lookup by Description";
    /**
     * The adapter wraps listItems itself, so any change to that list shows once
     * notifyDataSetChanged is called.
     */
    ArrayAdapter<String> adapter;
    ArrayList<String> listItems;
    ListView listView;
    /**
     * Created on first use in beep and released in onDestroy.
     */
    ToneGenerator toneGenerator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.displayowide);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The soft keyboard stays hidden when the window opens, and the key listener hides it
        // again after each lookup.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final ColorDrawable back = new ColorDrawable(Color.parseColor("#191919"));
        getSupportActionBar().setBackgroundDrawable(back);

        final EditText scannedCode = findViewById(R.id.editText_barCode);
        final Button button=findViewById(R.id.button2);
        listView=findViewById(R.id.listView);

        listItems=new ArrayList<String>();
        adapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,listItems);
        listView.setAdapter(adapter);

        switch2 = findViewById(R.id.switch2);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // This local TextView, not the EditText field of the same name, is the count display the
        // listeners update.
        final TextView result = findViewById(R.id.textView_result);
        AlertDialog.Builder lowWarn = new AlertDialog.Builder(this);

        scannedCode.setText("");
        scannedCode.requestFocus();
        // warn when the storage permission has not been granted
        if(!isStoragePermissionGranted()) {
            lowWarn.setTitle("User Permission Required");
            lowWarn.setMessage("Your Android Device Requires that you Set this App's Storage Permissions to ON (Application Manager Setting) before any directorys of files can be created.");
            lowWarn.setCancelable(true);
            lowWarn.setNeutralButton("OK", null);
            lowWarn.show();
        }

        // The folder is made before readAllArrays looks in it; on a first run no .lok files exist,
        // so nothing is restored.
        firstTimeStart();
        readAllArrays();

        // Shows the count of rows restored from the last session.
        if(listItems.size()>0){
            result.setText("Items In List: "+listItems.size());
        }



        //does the scanning
        scannedCode.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-up event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_UP) &&   (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    scannedText = scannedCode.getText().toString();
                    scannedText=scannedText.trim();
                    // Empty or all-space input beeps and returns false, so no lookup runs and the
                    // current list is kept.
                    if (scannedText.equals("")) {
                        scannedCode.setText("");
                        beep();
                        scannedCode.setText("");
                        return false;
                    }
                    neverscan2="1";


                    // getDB replaces the whole list with the new matches; its returned array is
                    // not used here.
                    getDB(scannedText);


                    goToTop();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(scannedCode.getWindowToken(), 0);
                    result.setText("Items In List: "+listItems.size());
                    scannedCode.setText("");
                    scannedCode.requestFocus();
                    // Returning true marks the Enter key-up as handled once the lookup is done.
                    return true;
                }
                return false;
            }
        });



        switch2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isON) {
                // On means description search, off means product-code search; the hint tells the
                // user which one is active.
                if (isON) {
                    byDescription =true;
                    lookupHint="Lookup by Description";
                } else {
                    byDescription =false;
                    lookupHint="Lookup by Product Code";
                }
                scannedCode.setHint(lookupHint);
                scannedCode.requestFocus();
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes printArray, which works only while it stays parallel
                // to listItems.
                selectedItem=printArray.get(position);
                place=position;
                builder.setTitle("Item Lookup");
                builder.setMessage(selectedItem);
                AlertDialog alert = builder.create();
                alert.show();
            }
        });



        // The OK button is added after the click listener is set, but before any tap can happen,
        // so every dialog built here has it.
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });



    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty list writes nothing; clearEmAll has already deleted the files, so no saved
        // state is left.
        if(listItems.size()>0) {
            saveAllArrays();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toneGenerator != null)
            toneGenerator.release();
    }

    //writetofile
    public void writeToFile(String data, int which) {

        // A which of 5 writes listItems and 7 writes printArray. Each newline inside an entry
        // becomes "---", so every entry fills one line, e.g. "123\nWidget\n4.99" is stored as
        // "123---Widget---4.99".
        try {
            // catch failure to write

            File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/");
            // If the folder is missing and cannot be made, a toast is shown and nothing is
            // written.
            if (!folder.exists() && !folder.mkdirs()) {
                Toast.makeText(this, "Cannot write to External Storage.", Toast.LENGTH_LONG).show();
            }
            else {
                File myFile = new File(folder, data);
                if (!myFile.exists())
                    myFile.createNewFile();
                // The lines go to a temporary file that replaces the save file only once all of
                // them are written, so a failed write leaves the old file whole. A which value
                // other than 5 or 7 leaves the save file empty.
                File tmpFile = new File(folder, data + ".tmp");
                FileWriter fWriter = new FileWriter(tmpFile);
                try {
                    if (which == 5){
                        String dude;
                        for (String eachStringArry : listItems) {
                            dude = eachStringArry.replace("\n", "---");
                            fWriter.write(dude + "\r\n");
                        }
                    }
                    if (which == 7){
                        String dude;
                        for (String eachStringArry : printArray) {
                            dude = eachStringArry.replace("\n", "---");
                            fWriter.write(dude + "\r\n");
                        }
                    }

                    fWriter.flush();
                } finally {
                    fWriter.close();
                }
                if (!tmpFile.renameTo(myFile))
                    throw new IOException("Cannot replace " + myFile);
            }
        } catch (IOException e) {
            // Any I/O failure ends as a toast; a failure before the rename leaves the previous
            // save file as it was.
            Toast.makeText(getApplicationContext(), e.toString() + "regit-1", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the last matched row in its labelled form. If there are no matches all slots stay
     * null; if the database cannot be opened, slot 0 is "NoDB" and slots 1–3 are empty.
     */
    public String[] getDB(String indata) {

        // db path
        clearEmAll();
        String direct_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RegitData/" + "lookup.db3";

        SQLiteDatabase sampleDB = null;
        String[] fulldata = new String[11];
        String details;

        try {
            try {


                // Opened read-only; a missing lookup.db3 throws SQLiteException, which the inner
                // catch handles.
                sampleDB = SQLiteDatabase.openDatabase(direct_path, null, SQLiteDatabase.OPEN_READONLY);
                String selquery;
                if (byDescription)
                    selquery = "Select arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11 FROM Items WHERE arg2 LIKE ? ORDER BY arg2 COLLATE NOCASE;";
                else
                    selquery = "Select arg1, arg2, arg3, arg4, arg5, arg6, arg7, arg8, arg9, arg10, arg11  FROM Items WHERE arg1 LIKE ? ORDER BY arg1 COLLATE NOCASE;";
                //Cursor to point to rows of the query results
                Cursor query = sampleDB.rawQuery(selquery, new String[]{"%" + indata + "%"});
                //move our position to first row of Result
                query.moveToFirst();

                //Get result from columns.
                //one by one until end of table (DB)
                while (query.isAfterLast() == false) {

                    // Columns 5 and 8 are swapped into slots 8 and 5, so column arg6 ends up in
                    // the Dept line and column arg9 becomes the Cost line.
                    fulldata[0] = query.getString(0);
                    fulldata[1] = query.getString(1);
                    fulldata[2] = query.getString(2);
                    fulldata[3] = query.getString(3);
                    fulldata[4] = query.getString(4);
                    fulldata[8] = query.getString(5);
                    fulldata[6] = query.getString(6);
                    fulldata[7] = query.getString(7);
                    fulldata[5] = query.getString(8);
                    fulldata[9] = query.getString(9);
                    fulldata[10] = query.getString(10);


                    // The price is copied before the newline loop, so the list row does not end
                    // with a line break.
                    String noFeed = fulldata[2];

                    // Slots 0–7 and 9 end with a newline. Slot 8 gets its line break from slot 6
                    // inside the Dept line, and slot 10 comes last with none.
                    for (int j = 0; j <= 7; j++) {
                        fulldata[j] = fulldata[j] + "\n";
                    }
                    fulldata[9] = fulldata[9] + "\n";

                    // For a row with code "123", description "Widget" and price "4.99", the list
                    // shows "123\nWidget\n4.99".
                    listItems.add(fulldata[0] + fulldata[1] + noFeed); // add the items

                    // An empty arg4 becomes just "\n" here and is dropped, so the details get no
                    // blank line.
                    if (fulldata[3].equals("\n"))
                        fulldata[3] = "";

                    fulldata[2] = "Price: " + fulldata[2];
                    fulldata[5] = "Cost: " + fulldata[5];
                    fulldata[4] = "Inventory Quantity: " + fulldata[4];
                    fulldata[8] = "Dept: (" + fulldata[8] + ") " + fulldata[6];
                    fulldata[7] = "SKU: " + fulldata[7];
                    fulldata[9] = "Vendor: " + fulldata[9];
                    fulldata[10] = "Location: " + fulldata[10];

                    // Order of the details: code, description, optional arg4 line, Price, Cost,
                    // Dept, Inventory Quantity, SKU, Vendor, Location.
                    details = fulldata[0] + fulldata[1] + fulldata[3] + fulldata[2] + fulldata[5] + fulldata[8] + fulldata[4] + fulldata[7] + fulldata[9] + fulldata[10];
                    printArray.add(details);

                    query.moveToNext();
                }

                query.close();

                sampleDB.close();

                // The adapter is told once after all rows are added, not once per row.
                adapter.notifyDataSetChanged();

            } catch (SQLiteException sqle) {
                Toast.makeText(getApplicationContext(), "Cannot find Database", Toast.LENGTH_LONG).show();
                Toast.makeText(getApplicationContext(), "lookup.db3 Database is Missing", Toast.LENGTH_LONG).show();
                fulldata[0] = "NoDB";
                fulldata[1] = "";
                fulldata[2] = "";
                fulldata[3] = "";
            }
        } catch (Throwable e) {
            // any other failure while reading rows is ignored
        }
        return fulldata;
    }


    /**
     * A which of 5 fills listItems and 7 fills printArray, turning each "---" back into a newline.
     * listItems is cleared whatever which is; printArray is not cleared here.
     */
    public void readFile(String data,int which) {

        if(listItems.size()>0) {
            listItems.clear();
            adapter.notifyDataSetChanged();
        }
        String whichFile = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/RegitData/";

        File yourFile;

        yourFile = new File(whichFile, data);
        // A missing file reads nothing and gives no message.
        if(yourFile.exists()){
        try {

            FileInputStream fis = new FileInputStream(new File(whichFile + data));
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String receiveString;

            try {

                if (which == 5) while ((receiveString = br.readLine()) != null) {
                    receiveString=receiveString.replace("---","\n");
                    listItems.add(receiveString);
                }

                if (which == 7) while ((receiveString = br.readLine()) != null) {
                    receiveString=receiveString.replace("---","\n");
                    printArray.add(receiveString);
                }


                fis.close();
                br.close();

            } catch (IOException e) {
                //cannot read
            }

        } catch (IOException e) {

        }
    }
    }

    /**
     * Before API 23 storage permission is granted at install, so only newer devices are checked at
     * runtime.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void button1_onclick(View view){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert;
        // Confirmation is asked only when there is something to clear; an empty list just resets
        // the input field.
        if(listItems.size()>0) {
            builder.setTitle("Clear List?");

            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    // YES empties both lists, resets the totals and deletes the saved files.
                    clearEmAll();
                    ((EditText) findViewById(R.id.editText_barCode)).setText("");
                    findViewById(R.id.editText_barCode).requestFocus();
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alert = builder.create();
            alert.show();
        }else{
            ((EditText) findViewById(R.id.editText_barCode)).setText("");
            findViewById(R.id.editText_barCode).requestFocus();
        }

    }


    /**
     * Resets every list and total, clears the count display and removes the saved files, so a
     * later onPause with an empty list restores nothing next time.
     */
    public void clearEmAll(){
        transTaxable=.0001;
        transTotal=0;
        ((TextView) findViewById(R.id.textView_result)).setText("");
        qtyArray.clear();
        priceArray.clear();
        transferArray.clear();
        taxArray.clear();
        listItems.clear();
        printArray.clear();
        adapter.notifyDataSetChanged();
        deleteAllArrayFiles();


    }

    public void beep(){
        // One tone generator is kept for the activity and released in onDestroy.
        if (toneGenerator == null)
            toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, 250);
        // Plays the tone on the alarm stream for 800 ms.
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD,800);
    }

    /**
     * Deleting a missing file returns false, and that result is ignored, so calling this with no
     * saved files does nothing.
     */
    public void deleteAllArrayFiles(){
        try {
            File myDir = new File(Environment.getExternalStorageDirectory() + "/RegitData/"+ "showdata.lok");
            myDir.delete();
            File myDir1 = new File(Environment.getExternalStorageDirectory() + "/RegitData/"+ "printdata.lok");
            myDir1.delete();
        }catch (Exception e){

        }
    }

    /**
     * The size check repeats onPause's guard, so direct callers never write empty save files.
     */
    public void saveAllArrays(){
        if(listItems.size()>0) {
            writeToFile("showdata" + ".lok", 5);
            writeToFile("printdata" + ".lok", 7);
        }
    }




    /**
     * printdata is read before showdata. If either read throws a runtime exception, both lists are
     * emptied together so they stay parallel.
     */
    public void readAllArrays() {
        try {
            readFile("printdata" + ".lok", 7);
            readFile("showdata" + ".lok", 5);

            adapter.notifyDataSetChanged();
        }catch (Exception e){
            printArray.clear();
            listItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public void firstTimeStart(){
        // mkdir makes one level only, which is enough here because the external storage root is
        // its parent.
        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "RegitData");
        if (!folder.exists()) {
            folder.mkdir();
        }
    }

    public void goToTop() {
        // Scrolls the list back to its first row after each lookup.
        listView.setSelection(0);

    }
}
