/*
 * Runs the scanning screen. A barcode scan started from a button returns through onActivityResult,
 * is stored through DBAdapter under the batch number typed in the text field, and then the list
 * and the total label are rebuilt from the table. The flags is_multiscan and is_duplicate are
 * loaded from the "settings" preferences in onResume and toggled from the options menu; they
 * decide whether the scanner restarts after each result and whether a repeated SKU increments its
 * count. Export appends every row to inventory.csv in the public Downloads folder and then empties
 * the table; sharing mails that file. Each database helper here opens and closes the adapter
 * itself, so callers run these helpers one after another.
 */
package com.galtaren.androscan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class Scan extends AppCompatActivity {
	Button btnscan,clear;
	private IntentIntegrator qrScan;

	EditText hcode;

	private ArrayAdapter<String> adapter;

	private ArrayList<String> list;
	private Toolbar mTopToolbar;
	TextView totalqty,clear_record,tv_nodata;
	DBAdapter db;
	private static final int PERMISSION_REQUEST_CODE = 1;
	CheckBox chk_is_multiscan,chk_is_duplicatescan;
	/**
	 * Both flags start false and are replaced from preferences in onResume. is_duplicate chooses
	 * between incrementing and ignoring a repeated SKU; is_multiscan relaunches the scanner after
	 * each result.
	 */
	Boolean is_duplicate=false,is_multiscan=false;
	ImageView download,share;
	ListView scanlist;
	Button savefile;
	private ArrayList<Scanset> mylist;
	ScanAdapter scanAdapter;
	private InterstitialAd mInterstitialAd;
	private AdView adView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		mTopToolbar = findViewById(R.id.my_toolbar);
		setSupportActionBar(mTopToolbar);
		// Only builds the helper; the database is not opened until a method calls db.open().
		db = new DBAdapter(Scan.this);
		hcode = findViewById(R.id.editText2);
		totalqty = findViewById(R.id.textView3);
		clear_record = findViewById(R.id.tv_clear_record);
		tv_nodata = findViewById(R.id.tv_nodata);
		btnscan = findViewById(R.id.btnscan);
		chk_is_multiscan = findViewById(R.id.item_checkable1);
		chk_is_duplicatescan = findViewById(R.id.item_checkable2);
		download=findViewById(R.id.btndownload);
		share=findViewById(R.id.btnshare);
		scanlist = findViewById(R.id.scanlist);


		// Bound to this activity, so the scan result comes back to onActivityResult.
		qrScan = new IntentIntegrator(this);
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		MobileAds.initialize(this,getString(R.string.app_id));
		adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		btnscan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				qrScan.initiateScan();
			}
		});

		download.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// On Android 6.0 (M) and later, storage writes need a runtime grant, so export
				// only runs directly if that grant is present. If a grant is requested here,
				// onRequestPermissionsResult runs SaveToExcel once the user allows it.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (checkPermission()) {
						SaveToExcel();
					} else {
						requestPermission();
					}
				} else {
                    SaveToExcel();
                }
			}
			});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns early when there is no grant; the permission callback then runs only
				// SaveToExcel, so mailing needs another tap. SaveToExcel empties the table, but
				// the CSV stays on disk, and that file is what Send_Mail attaches.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!checkPermission()) {
						requestPermission();
						return;
					}
				}
				SaveToExcel();
				Send_Mail();
			}
		});


		clear_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Scan.this);
				builder.setTitle("Alert!");
				builder.setMessage("Do you really want to clear the records?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Empties the table, then redraws the list, which is now empty.
						db.open();
						db.deleteallScan();
						db.close();
						DisplaySKUDetails();
						// This call refreshes the total label; the query repeated in the if
						// decides whether the no-data text shows.
						GetTotalCount();

						if (GetTotalCount() == 0) {
							tv_nodata.setVisibility(View.VISIBLE);
						}
						else
						{
							tv_nodata.setVisibility(View.GONE);
						}
					}

				});

				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});


		
	}


   /**
    * Stores one scan. A new SKU gets a row with count 1 and the current date. For a SKU already
    * present, is_duplicate on adds 1 to its stored count (3 becomes 4), while is_duplicate off
    * leaves the row unchanged, so repeat scans are ignored. The batch number is written only on
    * insert, so a later scan of the same SKU under another batch number updates the first row. Any
    * exception is shown as a toast.
    */
   public  void Scan(String b_no, String sku) {
   try {
	   int count=1;
	   if(is_duplicate) {
		   if (CheckDuplicate(sku) == 0) {
			   db.open();
			   db.insertIntoScan(b_no, sku, count, getCurrentDate());
			   db.close();
			   GetTotalCount();
		   } else {
			   // Reads the count of the last matching row, adds one and writes the result to every
			   // row with this SKU.
			   int qty = GetSKUTotalCount(sku);
			   qty = qty + 1;
			   db.open();
			   db.updateScan(qty, sku);
			   db.close();
			   GetTotalCount();

		   }
	   }
	   else
	   {
		   if (CheckDuplicate(sku) == 0) {
			   db.open();
			   db.insertIntoScan(b_no, sku, count, getCurrentDate());
			   db.close();
			   GetTotalCount();
		   }
	   }

		   
		   
   } catch (Exception e) 
   {
	  Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	  e.printStackTrace();
   }
 

	}//Scan Fun ends
   
   /**
    * Counts the rows with this SKU; 0 means it is not stored yet. On an exception a toast shows
    * and 0 is returned, which Scan treats as a new SKU.
    */
   public int CheckDuplicate(String sku)
	{
		int count = 0;
		try {
				db.open();
				Cursor cc = db.GetScanDuplicate(sku);
				count =   cc.getCount();
				cc.close();
				 db.close();
		}
	 catch(Exception e){
		 Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		 e.printStackTrace();
	}		
		return count;
	}
   
   /**
    * Formats the current local date as a two-digit month, a two-digit day and a four-digit year,
    * separated by " / " and followed by a trailing space.
    */
   public String getCurrentDate(){
		Calendar c = Calendar.getInstance();		
		SimpleDateFormat mdformat = new SimpleDateFormat("MM / dd / yyyy ");		
		return mdformat.format(c.getTime());
	}
   
   /**
    * Sums Count over the whole table, writes the sum into the total label and returns it. SUM over
    * an empty table still yields one row holding NULL, which getInt reads as 0, so an empty table
    * gives 0. On an exception it returns the value found so far.
    */
   public int GetTotalCount()
	{
		db.open();
		int total_quantity=0;
		try{
			Cursor c = db.GetTotalCount();
		if (c.moveToFirst()) 
        {
            do {           	
            	totalqty.setText(Integer.toString(c.getInt(0)));
            	total_quantity=c.getInt(0);

           } while (c.moveToNext());
       }
			c.close();
		}catch(Exception e){
			return total_quantity;
		}
		   db.close();  
		   return total_quantity;
	}

	/**
	 * Returns the Count of the last row that matches this SKU, or 0 when there is none or the
	 * query fails; Scan adds 1 to it.
	 */
	public int GetSKUTotalCount(String sku)
	{
		db.open();
		int Total_quantity=0;
		try{
			Cursor c = db.GetTotalSKUCount(sku);
			if (c.moveToFirst())
			{
				do {
					Total_quantity=c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();
		}catch(Exception e){

		}
		db.close();
		return Total_quantity;
	}
   
   /**
    * Rebuilds the list from scratch. A new backing list and a new adapter are made on each call
    * and set on the ListView on every path, so an empty table or a failed read clears the screen.
    * Cursor columns 1 to 4 are b_no, sku, Count and skuDate, in the order DBAdapter creates them.
    */
   public void DisplaySKUDetails()
	{

		mylist = new ArrayList<>();
		scanAdapter = new ScanAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, mylist);
		db.open();

		try{
			Cursor c = db.DisplaySKU();
			if (c.moveToFirst())
			{
				do {
					Scanset scanset = new Scanset();
					String b_no = c.getString(1);
					String sku = c.getString(2);
					String count = c.getString(3);
					String sdate = c.getString(4);
					scanset.setB_no(b_no);
					scanset.setSku(sku);
					int qty = Integer.parseInt(count);
					scanset.setCount(qty);
					scanset.setSkuDate(sdate);
					mylist.add(scanset);
				}

				while (c.moveToNext());
				scanlist.setAdapter(scanAdapter);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_LONG).show();
				scanlist.setAdapter(scanAdapter);
			}
			c.close();
		}catch(Exception e){
			Toast.makeText(getApplicationContext(), "No data found"+e.getMessage(), Toast.LENGTH_LONG).show();
			scanlist.setAdapter(scanAdapter);
		}
		db.close();
	}
   @Override
	protected void onStart() {
		super.onStart();
	}


    /**
     * Appends every stored row, newest first, as one line "batch,sku,count,date" to inventory.csv;
     * for example, a row with B1, 123 and 2 gives "B1,123,2," followed by the date text. The file
     * is opened in append mode, so repeated exports add to the same file. After writing, the table
     * is emptied and the screen reset, so each row is exported once. On an IOException thrown
     * before the delete, the table is kept and the message is shown in a toast.
     */
    public  void SaveToExcel() {

		try {
			File myDirectory =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(!myDirectory.exists()) {
				myDirectory.mkdirs();
			}

			// Fixed file name, the same one Send_Mail attaches.
			File exlFile = new File(myDirectory,"inventory.csv");

			// create FileOutputStream object
			FileOutputStream fos = new FileOutputStream(exlFile,true);

            OutputStreamWriter osw = new OutputStreamWriter(fos);

             BufferedWriter bw = new BufferedWriter(osw);
				db.open();
				Cursor c = db.DisplaySKU();
				if (c.moveToFirst())
				{
					do{
						String b_no = c.getString(1);
						String sku = c.getString(2);
						int quantity = c.getInt(3);
						String sdate=c.getString(4);
						String data = b_no + "," + sku + "," + quantity +","+sdate;
						  bw.write(data);
						  bw.newLine();

					}
					while (c.moveToNext());
					Toast.makeText(getApplicationContext(), "inventory.csv file generated in download folder", Toast.LENGTH_LONG).show();
				}
				c.close();
				db.close();

			// Closing the buffered writer flushes the written lines to the file.
			bw.close();
            fos.close();
			db.open();
			db.deleteallScan();
			db.close();
			DisplaySKUDetails();
			GetTotalCount();
			if (GetTotalCount() == 0) {
				tv_nodata.setVisibility(View.VISIBLE);
			} else {
				tv_nodata.setVisibility(View.GONE);
			}
			// Clears the batch number so later scans start a fresh batch.
			hcode.setText("");
			hcode.requestFocus();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			e.printStackTrace();
		}

	}





	/**
	 * parseActivityResult returns null for request codes that are not the scanner's, and those go
	 * to super. Null contents means the scan returned no code, for example when the user backs
	 * out. Otherwise the code becomes the SKU, stored with the batch number from the text field;
	 * in multiscan mode the scanner is relaunched at once.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null)
        {
            if(result.getContents() == null)
            {
                Toast.makeText(this, "Result Not Found", Toast.LENGTH_LONG).show();
            }
            else
            {
            	try {
					String sku= result.getContents();
					String b_no =hcode.getText().toString();
					Scan(b_no, sku);
					DisplaySKUDetails();
					if(is_multiscan)
					{
						qrScan.initiateScan();
					}
				}
            	catch(Exception e){
            		e.printStackTrace();
				}
            }
        }
        else 
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
   
    }


	/**
	 * True only when WRITE_EXTERNAL_STORAGE is already granted.
	 */
	private boolean checkPermission() {
		return ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * When the system says a rationale should be shown, only a toast appears and no request is
	 * made. Otherwise the user's answer arrives in onRequestPermissionsResult with
	 * PERMISSION_REQUEST_CODE.
	 */
	private void requestPermission() {
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
			Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
		}
	}

	/**
	 * An empty grantResults means the request was interrupted; it takes the denial branch.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_CODE:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("value", "Permission Granted, Now you can use local drive .");
					SaveToExcel();
				} else {
					Log.e("value", "Permission Denied, You cannot use local drive .");
				}
				break;
		}
	}



    public void Send_Mail(){
        try {

			File myDirectory =Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			if(!myDirectory.exists()) {
				myDirectory.mkdirs();
			}

			File exlFile = new File(myDirectory,"inventory.csv");
          Log.i(getClass().getSimpleName(), "send  task - start");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String subject = "Inventory output";
			String emailtext="Please check the attached inventory";
			emailIntent.setType("text/plain");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.parse("file://" + exlFile));
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailtext);
         	startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        } catch (Throwable t) {
            Toast.makeText(this, "Request failed: " + t.toString(),
                    Toast.LENGTH_LONG).show();
        }
    }



	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main,menu);
		return true;
	}
	/**
	 * Syncs the checkmarks with the flags loaded in onResume each time the menu is shown.
	 */
	@Override public boolean onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.item_checkable1).setChecked(is_multiscan);
		menu.findItem(R.id.item_checkable2).setChecked(is_duplicate);
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Toggling sets is_multiscan or is_duplicate and stores it in the preference, so the next scan
	 * already follows it.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item, including help, shows its title in a toast.
		Toast.makeText(this, item.getTitle(), Toast.LENGTH_LONG).show();
		switch(item.getItemId()){
			case R.id.item_checkable1:
				if(item.isChecked())
				{
					item.setChecked( false);
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = settings.edit();
					edt.putBoolean("is_multiscan",false);
					is_multiscan=false;
					edt.commit();
				}
				else {
					item.setChecked(true);
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = settings.edit();
					edt.putBoolean("is_multiscan",true);
					is_multiscan=true;
					edt.commit();
				}
				break;

			case R.id.item_checkable2:
				if(item.isChecked())
				{
					item.setChecked(false);
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = settings.edit();
					edt.putBoolean("is_duplicate",false);
					is_duplicate=false;
					edt.commit();
				}
				else {
					item.setChecked(true);
					SharedPreferences settings = getSharedPreferences("settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor edt = settings.edit();
					edt.putBoolean("is_duplicate",true);
					is_duplicate=true;
					edt.commit();
				}
				break;
			case R.id.item_help:
				Intent intent = new Intent(this, HelpActivity.class);
				startActivity(intent);
				break;
		}



		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads both flags from preferences and redraws the list and the total; the repeated
	 * GetTotalCount decides whether the no-data text shows.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		SharedPreferences prefs = getSharedPreferences("settings", Context.MODE_PRIVATE);
		is_multiscan=prefs.getBoolean("is_multiscan",false);
		is_duplicate=prefs.getBoolean("is_duplicate",false);
		DisplaySKUDetails();
		GetTotalCount();
		hcode.requestFocus();
		if (GetTotalCount() == 0) {
			tv_nodata.setVisibility(View.VISIBLE);
		}
		else
		{
			tv_nodata.setVisibility(View.GONE);
		}
	}

	/**
	 * super.onBackPressed runs first, so the activity finishes; an interstitial ad is then
	 * requested and shown as soon as onAdLoaded fires.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id_Interstitial));
		mInterstitialAd.loadAd(adRequest1);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mInterstitialAd.show();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}

			@Override
			public void onAdLeftApplication() {
				// Code to be executed when the user has left the app.
			}

			@Override
			public void onAdClosed() {
				// Code to be executed when when the interstitial ad is closed.
			}
		});
	}
}
