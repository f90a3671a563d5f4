/*
 * Settings screen that reads stored values through a Custom helper, applies the matching day or
 * night theme, fills its controls from those values, and writes every change straight back. The
 * View-taking methods each store one checkbox as 0 or 1. onClick serves the ringtone row and the
 * category checkboxes that onCreate builds from the stored SUBSCRIBE_NAME and SUBSCRIBE_ID arrays.
 * A picked ringtone returns through onActivityResult, and the text-size spinner saves through
 * onItemSelected. The push checkbox also starts RegisterApp or unRegisterApp when Play services
 * report success.
 */
package ninja.wpapp.wordpress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import ninja.wpapp.shoppinglemanfr.R;

public class HideActivity extends AppCompatActivity implements
	View.OnClickListener, AdapterView.OnItemSelectedListener{
	/**
	 * Assigned in onCreate and read by notifpush, so notifpush relies on onCreate having run.
	 */
	private CheckBox push = null;
	private AppCompatActivity ctx = null;
	private Custom custom;



	/**
	 * Returns true only for ConnectionResult.SUCCESS. Any other status, such as services missing
	 * or needing an update, makes notifpush do nothing.
	 */
	private boolean checkPlayServices() {
			final int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable( this );
			return result == ConnectionResult.SUCCESS;
		}


	/**
	 * The argument must be a CheckBox or the cast throws. The method stores 1 under vibreur when
	 * the box is checked and 0 when it is not.
	 */
	public void activervibreur(View view){
		boolean checked = ((CheckBox) view).isChecked();
		if(checked == false){
			custom.Write("vibreur", 0);
		}else{
			custom.Write("vibreur", 1);
		}
	}

	/**
	 * Same pattern for TYPE_DE_VUE: checked stores 1, unchecked stores 0.
	 */
	public void littlecards(View view){
		boolean checked = ((CheckBox) view).isChecked();
		if(checked == false){
			custom.Write("TYPE_DE_VUE", 0);
		}else{
			custom.Write("TYPE_DE_VUE", 1);
		}
	}

	/**
	 * The theme is chosen only in onCreate, so a new NIGHTMODE value changes the look only when an
	 * activity is next created.
	 */
	public void nightmode(View view){
		boolean checked = ((CheckBox) view).isChecked();
		if(checked == false){
			custom.Write("NIGHTMODE", 0);
		}else{
			custom.Write("NIGHTMODE", 1);
		}
	}

	/**
	 * Reads the push field rather than the view argument. Without Play services, nothing is saved
	 * and no request is started.
	 */
	public void notifpush(View view){
		final CheckBox push = this.push;

		if (checkPlayServices()) {
			final boolean checked = push.isChecked();
			if (checked == false) {
				Toast.makeText(this.ctx, getString(R.string.push_deactivate), Toast.LENGTH_SHORT).show();
				custom.Write("pushenabled", 0);

				// The unregister address is the stored mainUrl followed by the api_url_unregister
				// string.
				unRegisterApp _delsc = new unRegisterApp(custom.GetPref("mainUrl") + getString(R.string.api_url_unregister), this.getApplicationContext());
				_delsc.execute();
			} else {
				Toast.makeText(this.ctx, getString(R.string.push_activate), Toast.LENGTH_SHORT).show();
				final GoogleCloudMessaging _gcm = GoogleCloudMessaging.getInstance(this.getApplicationContext());
				String _regid = custom.GetPref("projectid");
				// Registration goes ahead only with a non-empty projectid. Otherwise the toast
				// still shows, but pushenabled is left unchanged.
				if (!_regid.equals("")) {
					custom.Write("pushenabled", 1);

					RegisterApp _pushsc = new RegisterApp(custom.GetPref("mainUrl") + getString(R.string.api_url_register), _regid, this.getApplicationContext(), _gcm, false);
					_pushsc.execute();
				}
			}
		}
	}




    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                String path = uri.toString();
                String titre = null;
                //set the ringtone
                this.custom.SavePref("sonnerie", path);

                // The title is looked up only so the summary text under the ringtone row can show
                // a readable name.
                Ringtone ringTone = RingtoneManager.getRingtone(this, uri);
                titre = ringTone.getTitle(this);

                TextView level_summary = (TextView) findViewById(R.id.sonnerie);
                if (level_summary != null) {
                    level_summary.setText(titre);
                }
            }
        }
    }

    @Override
    public void onClick(android.view.View view) {
		if(view.getId() == R.id.ringlayout){
			final Uri defaultRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// The currently stored ringtone becomes the picker's preselection. If none is stored,
			// the default notification sound is used.
			final String path = getSharedPreferences("sonnerie", Context.MODE_PRIVATE).getString("sonnerie", defaultRing.toString());
			Uri ring = Uri.parse(path);

			final Intent defaultInt = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			defaultInt.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ring);
			defaultInt.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.choosering));
			defaultInt.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			defaultInt.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			defaultInt.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
			// Nothing checks request code 999 when the result arrives.
			startActivityForResult(defaultInt, 999);

		}else if(view.getId() != R.id.push){

			// EXCLUDE_CAT is a run of tokens like "!12!". The delimiters keep id 1 from matching
			// inside "!12!". Removing the token first stops duplicates. For example, with
			// "!3!!12!", checking 12 saves "!3!", and unchecking 5 saves "!3!!12!!5!".
			final String no = "!" + String.valueOf(view.getId()) + "!";
			String org = this.custom.GetPref("EXCLUDE_CAT").replace(no, "");

			boolean checked = ((CheckBox) view).isChecked();
			if(checked == false){
				this.custom.SavePref("EXCLUDE_CAT", org + no);
			}else{
				this.custom.SavePref("EXCLUDE_CAT", org);
			}
		}

    }

	/**
	 * The theme is set before setContentView because views inflated earlier would not pick up its
	 * styles.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.custom = new Custom(this);
		this.ctx = this;

		String theme = this.custom.GetPref("theme");
		int nightmode = this.custom.Read("NIGHTMODE");

		// Each named theme has a day style for NIGHTMODE 0 and a night style for any other value.
		// Unrecognised names fall through to the default pair.
		switch( theme ){
			case "orangeblue":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Orangeblue ); } else { this.setTheme( R.style.AppTheme_night_Orangeblue ); }
			break;
			case "vert":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Vert ); } else { this.setTheme( R.style.AppTheme_night_Vert ); }
			break;
			case "lime":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Lime ); } else { this.setTheme( R.style.AppTheme_night_Lime ); }
			break;
			case "blue":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Blue ); } else { this.setTheme( R.style.AppTheme_night_Blue ); }
			break;
			case "rouge":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Rouge ); } else { this.setTheme( R.style.AppTheme_night_Rouge ); }
			break;
			case "grisrouge":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Grisrouge ); } else { this.setTheme( R.style.AppTheme_night_Grisrouge ); }
			break;
			case "blueyellow":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Blueyellow ); } else { this.setTheme( R.style.AppTheme_night_Blueyellow ); }
			break;
			case "premium":
					String colortitlestatus = getString( R.string.premium_secondary );
					String colorstrip = getString( R.string.premium_primary );
					String backgroundtitle = getString( R.string.premium_status );
					if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Premium );  } else { this.setTheme( R.style.AppTheme_night_Premium ); }
			break;
			case "redblack":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Redblack ); } else { this.setTheme( R.style.AppTheme_night_Redblack ); }
			break;
			case "black":
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy_Black ); } else { this.setTheme( R.style.AppTheme_night_Black ); }
			break;
			default:
				if( nightmode == 0 ){ this.setTheme( R.style.AppTheme_dayy ); } else { this.setTheme( R.style.AppTheme_night ); }
			break;
		}
		this.setContentView( R.layout.hide );
		final Toolbar toolbar = (Toolbar) this.findViewById( R.id.toolbar );
		if( toolbar != null ){
			toolbar.setVisibility( View.VISIBLE  );
			// Alpha 255 makes the toolbar background fully opaque.
			toolbar.getBackground().setAlpha( 255  );
			this.setSupportActionBar( toolbar );
			if( this.getSupportActionBar() != null ){
				this.getSupportActionBar().setTitle( this.getString( R.string.options ) );
				this.getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			}

			/* Couleur de la barre d'état */
            if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                // From Lollipop on, the status bar is transparent. The toolbar is padded down by
                // the system status_bar_height dimension so its content clears the bar. If the
                // lookup fails, the padding stays 0.
                final Window window = this.getWindow();
                window.setStatusBarColor( Color.TRANSPARENT  );

                int statusbar = 0;
                final int resourceId_statusbar = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
                if( resourceId_statusbar > 0 ){ statusbar = this.getResources().getDimensionPixelSize( resourceId_statusbar );  }

                toolbar.setPadding( 0, statusbar, 0, 0 );

            }
		}

		// Maps readsize to a spinner index. This order must match the taille_police array and the
		// reverse mapping in onItemSelected. Missing or unknown values give index 2, which is
		// normal.
		int indexSizeRead = 2;
		final String sizeReader = this.custom.GetPref("readsize");
		switch( sizeReader ){
			case "verysmall":
				indexSizeRead = 0;
			break;
			case "small":
				indexSizeRead = 1;
			break;
			case "normal":
				indexSizeRead = 2;
			break;
			case "big":
				indexSizeRead = 3;
			break;
			case "verybig":
				indexSizeRead = 4;
			break;
				default:
				indexSizeRead = 2;
			break;
		}

		Spinner spinner = (Spinner) findViewById( R.id.policesize );
		if( spinner != null ){
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.taille_police, android.R.layout.simple_spinner_item);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinner.setAdapter(adapter);
			// The listener is attached before setSelection, so the initial selection can also
			// reach onItemSelected. That writes back the normalised name, turning an unknown
			// readsize into normal.
			spinner.setOnItemSelectedListener(this);
			spinner.setSelection(indexSizeRead);
		}


		// Push
		push = (CheckBox) findViewById( R.id.push );

		//NIGHT MODE
		if(this.custom.Read("NIGHTMODE")==1 && theme.equals("black")){
			// The gray background is applied only when night mode is combined with the black
			// theme. The same rule is repeated for each checkbox below.
			push.setBackgroundColor(Color.GRAY);
		}

		// The checkbox mirrors the stored flag, and notifpush later rewrites that flag.
		if(this.custom.Read("pushenabled")==1){
			push.setChecked(true);
		}else{
			push.setChecked(false);
		}

		// Vibreur
		CheckBox vibreur = (CheckBox) findViewById( R.id.vibreur );

		//NIGHT MODE
		if(this.custom.Read("NIGHTMODE")==1 && theme.equals("black")){
			if(vibreur!=null){vibreur.setBackgroundColor(Color.GRAY);}
		}

		if(vibreur!=null){
			if(this.custom.Read("vibreur")==1){
				vibreur.setChecked(true);
			}else{
				vibreur.setChecked(false);
			}
		}


		// nightmode
		CheckBox nightmodeCheck = (CheckBox) findViewById( R.id.nightmode );
		if(nightmodeCheck!=null){

			if(this.custom.Read("NIGHTMODE")==1){
				nightmodeCheck.setChecked(true);
			}else{
				nightmodeCheck.setChecked(false);
			}
		}

		//NIGHT MODE
		if(this.custom.Read("NIGHTMODE")==1 && theme.equals("black")){
			if(nightmodeCheck!=null){nightmodeCheck.setBackgroundColor(Color.GRAY);}
		}

		// Vue fixe
		CheckBox vue = (CheckBox) findViewById( R.id.littlecards );

		if(vue!=null){

			if(this.custom.Read("TYPE_DE_VUE")==1){
				vue.setChecked(true);
			}else{
				vue.setChecked(false);
			}
		}

		//NIGHT MODE
		if(this.custom.Read("NIGHTMODE")==1 && theme.equals("black")){
			if(vue!=null){vue.setBackgroundColor(Color.GRAY);}
		}


		// Recupère la liste des catégories
		final String[] subscribe_name = this.custom.ReadStringArray("SUBSCRIBE_NAME");
		final int[] subscribe_id = this.custom.ReadIntArray("SUBSCRIBE_ID");

		final String exclude_cat = this.custom.GetPref("EXCLUDE_CAT");


		// Same lookup as in onClick: the stored ringtone, or the default notification sound, is
		// resolved to a title for the summary text.
		final Uri defaultRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final String path = getSharedPreferences("sonnerie", Context.MODE_PRIVATE).getString("sonnerie", defaultRing.toString());
		Uri ring = Uri.parse(path);
		String titre = null;
		Ringtone ringTone = RingtoneManager.getRingtone(this,ring);
		titre = ringTone.getTitle(this);

		TextView level_summary = (TextView) findViewById( R.id.sonnerie );
		if( level_summary != null ){ level_summary.setText(titre);  }

		LinearLayout ringLayout = (LinearLayout)findViewById(R.id.ringlayout);
		// The row's clicks go to onClick, which recognises it by R.id.ringlayout.
		if(ringLayout!=null){ringLayout.setOnClickListener(this);}


		LinearLayout linear = (LinearLayout)findViewById(R.id.add_cat);
		TextView textview = (TextView)findViewById(R.id.sub_h);
		// A value of "0" hides the category section and its header. The checkboxes below are still
		// added to the hidden layout.
		if(this.custom.GetPref("show_abonnement").equals("0")){
			if(linear!=null){linear.setVisibility(View.GONE);}
			if(textview!=null){textview.setVisibility(View.GONE);}
		}

		for(int i = 0; i < subscribe_id.length ; i++){
				CheckBox dynacheckbox = new CheckBox(this);
				// Html.fromHtml turns markup and entities in the stored names into plain text.
				dynacheckbox.setText(Html.fromHtml(subscribe_name[i]).toString());
				// The view id doubles as the category id, which onClick turns into the "!id!"
				// exclusion token.
				dynacheckbox.setId(subscribe_id[i]);

				// categories not in the exclusion list start checked
				if( !exclude_cat.contains("!" + subscribe_id[i] + "!") ){
					dynacheckbox.setChecked(true);
				}

				//NIGHT MODE
				if(this.custom.Read("NIGHTMODE")==1 && theme.equals("black")){
					dynacheckbox.setBackgroundColor(Color.GRAY);
				}

				dynacheckbox.setOnClickListener(HideActivity.this);
				if(linear!=null){linear.addView(dynacheckbox);}
		}

		//Tracking
		final String analyticsKey = this.custom.GetPref("ua");
		// Analytics run only when a non-empty ua key is stored. Hits are dispatched every 1800
		// seconds, and one screen view is recorded per onCreate.
		if (!analyticsKey.equals("")) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			analytics.setLocalDispatchPeriod(1800);
			Tracker tracker = analytics.newTracker(analyticsKey);
			tracker.enableExceptionReporting(true);
			tracker.setScreenName(getString( R.string.options));
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
		String size = "normal";
		switch( position ){
			case 0:
			size = "verysmall";
			break;
			case 1:
			size = "small";
			break;
			case 2:
			size = "normal";
			break;
			case 3:
			size = "big";
			break;
			case 4:
			size = "verybig";
			break;

  		}
		this.custom.SavePref("readsize", size);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent){
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) { 

		// Returns true for the home item; other items go to the superclass.
		boolean retval = true;
        switch (item.getItemId()) { 

			case android.R.id.home:
				// The up arrow closes the screen. overridePendingTransition(0, 0) after finish
				// suppresses the exit animation.
				this.finish();
				this.overridePendingTransition(0, 0);
			break;
			default:
			retval = super.onOptionsItemSelected(item);
			break;

		}
		return retval;
	}



	@Override
	public void onResume(){
		super.onResume();

		final Toolbar toolbar = (Toolbar) this.findViewById( R.id.toolbar );
		if( toolbar != null ){
			toolbar.setVisibility( View.VISIBLE  );
			toolbar.getBackground().setAlpha( 255  );
		}
	}

}
